package ucs.remote

/** The REST service interface that the credential client's RestClient is created for. */
interface ImageHolder
