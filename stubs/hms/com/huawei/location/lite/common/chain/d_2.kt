// Stand-in for the HMS location kit's callback manager base (com.huawei.location.lite.common.chain, not served):
// built with a kind number (CallbackManager passes 2); n() is the manager's name for its logs.
package com.huawei.location.lite.common.chain

abstract class d_2(val kind: Int) {
    abstract fun n(): String
}
