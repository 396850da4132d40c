// Stand-in for HMS com.huawei.location.RequestLocationUpdatesTaskCall (not served): a location-updates call that ends with the router's response.
package com.huawei.location

import com.huawei.location.router.RouterResponse

open class RequestLocationUpdatesTaskCall {
    var response: RouterResponse? = null
        private set

    /** Runs the call with the router's response. */
    open fun doExecute(response: RouterResponse) {
        onComplete(response)
    }

    /** Finishes the call with the response. */
    open fun onComplete(response: RouterResponse) {
        this.response = response
    }
}
