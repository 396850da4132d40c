package keystoreerror

/** A key store operation failed. */
class KeyStoreException(message: String?, cause: Throwable? = null) : Exception(message, cause)
