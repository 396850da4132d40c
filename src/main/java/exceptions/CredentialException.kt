package exceptions

/** A failure of the credential service, with its error code. */
class CredentialException(val errorCode: Long, message: String?) : Exception(message)
