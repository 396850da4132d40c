// Stand-in for HMS com.huawei.location.lite.common.plug.ProductId (not served): the plug-in product ids.
package com.huawei.location.lite.common.plug

class ProductId {
    companion object {
        const val LOCATION = 102
    }
}
