package ucserror

/** A crypto operation on the credential keys failed. */
class CryptoException(message: String?) : Exception(message)
