package cipher

import com.huawei.wisesecurity.ucs.credential.entity.UcsKeyStoreProvider
import keystoreerror.KeyStoreException
import java.security.KeyStore
import java.security.PrivateKey
import javax.crypto.Cipher

/** A cipher on the key under [alias] in the key store; its decrypt handler turns data back. */
class CipherResult(
    private val keyStore: UcsKeyStoreProvider,
    private val algorithm: CipherAlgorithm,
    private val alias: String
) {
    fun getDecryptHandler(): DecryptHandler = DecryptHandler()

    /** Takes the cipher text with [from]; [to] decrypts it. Each failure is a KeyStoreException. */
    inner class DecryptHandler {
        private var data = ByteArray(0)

        fun from(data: ByteArray): DecryptHandler {
            this.data = data
            return this
        }

        fun to(): ByteArray = try {
            val store = KeyStore.getInstance(keyStore.name).apply { load(null) }
            val cipher = Cipher.getInstance(algorithm.transformation)
            cipher.init(Cipher.DECRYPT_MODE, store.getKey(alias, null) as PrivateKey)
            cipher.doFinal(data)
        } catch (e: Exception) {
            throw KeyStoreException(e.toString(), e)
        }
    }
}
