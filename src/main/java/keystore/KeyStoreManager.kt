package keystore

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.cert.Certificate
import keystoreerror.KeyStoreException

/**
 * The device key store: type 1 is the Android key store, type 2 the platform's default key store
 * type. Each failure is a KeyStoreException.
 */
class KeyStoreManager(val type: Int) {
    private val storeName = if (type == 1) "AndroidKeyStore" else KeyStore.getDefaultType()

    private fun <T> use(block: (KeyStore) -> T): T = try {
        block(KeyStore.getInstance(storeName).apply { load(null) })
    } catch (e: Exception) {
        throw KeyStoreException(e.toString(), e)
    }

    fun containsAlias(alias: String): Boolean = use { it.containsAlias(alias) }

    fun getCertificateChain(alias: String): Array<Certificate>? = use { it.getCertificateChain(alias) }

    /** An EC key pair under the spec's alias, kept in the key store. */
    fun generateKeyPair(spec: KeyGenSpec) {
        use {
            val generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, storeName)
            generator.initialize(
                KeyGenParameterSpec.Builder(spec.alias, spec.purposes)
                    .setKeySize(spec.keySize)
                    .setDigests(KeyProperties.DIGEST_SHA256)
                    .build()
            )
            generator.generateKeyPair()
        }
    }
}
