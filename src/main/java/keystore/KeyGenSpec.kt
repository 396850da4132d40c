package keystore

/** The key pair to generate: its alias, size in bits and KeyProperties purposes. */
class KeyGenSpec(val alias: String, val keySize: Int, val purposes: Int)
