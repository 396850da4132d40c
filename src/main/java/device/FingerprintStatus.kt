package device

/** Whether the device has fingerprint hardware, and whether prints are enrolled. */
enum class FingerprintStatus {
    NOT_SUPPORTED,
    SUPPORTED,
    ENABLED
}
