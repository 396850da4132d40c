package keystore

import com.huawei.wisesecurity.ucs.credential.entity.UcsKeyStoreProvider

/** The key store the credential keys are kept in. */
class KeyStoreConfig(val keyStore: UcsKeyStoreProvider)
