package device

/** A media codec's name and the MIME types it supports. */
data class CodecInfo(val name: String, val supportedTypes: List<String>)
