package cipher

/** A cipher by its javax.crypto transformation. */
enum class CipherAlgorithm(val transformation: String) {
    RSA_OAEP("RSA/ECB/OAEPWithSHA-256AndMGF1Padding")
}
