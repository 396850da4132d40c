package events

/** Told of decoding progress: each decoded frame and each buffer read. */
interface EventSink {
    fun onFrameDecoded(width: Int, height: Int, timestampMs: Int, keyFrame: Boolean) {}
    fun onBufferEvent(offsetMs: Int, durationMs: Int, packetCount: Int, byteCount: Int) {}
}
