// Stand-in for the Huawei UCS credential SDK's UcsKeyStoreProvider (com.huawei.wisesecurity,
// served by no registry): the key store provider a credential key lives in, by its name.
package com.huawei.wisesecurity.ucs.credential.entity

class UcsKeyStoreProvider(val name: String)
