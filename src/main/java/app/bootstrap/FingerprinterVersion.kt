package app.bootstrap

/** The version of the device id and fingerprint the fingerprinter is asked for. */
enum class FingerprinterVersion {
    V_3
}
