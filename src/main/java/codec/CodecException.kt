package codec

/** Encoding or decoding of a value failed. */
class CodecException(message: String) : Exception(message)
