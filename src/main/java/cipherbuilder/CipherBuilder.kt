package cipherbuilder

import cipher.CipherAlgorithm
import cipher.CipherResult
import com.huawei.wisesecurity.ucs.credential.entity.UcsKeyStoreProvider

/** Builds a cipher on a key of [keyStore]: set the algorithm and the key's alias, then build. */
class CipherBuilder(private val keyStore: UcsKeyStoreProvider) {
    var algorithm: CipherAlgorithm = CipherAlgorithm.RSA_OAEP
    private var alias = ""

    fun withAlias(alias: String): CipherBuilder {
        this.alias = alias
        return this
    }

    fun build(): Any = CipherResult(keyStore, algorithm, alias)
}
