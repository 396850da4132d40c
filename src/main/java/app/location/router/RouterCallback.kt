package app.location.router

import com.huawei.location.router.RouterResponse

/** Receives the answer of a location router call. */
interface RouterCallback {
    fun onRouterResponse(response: RouterResponse)
}
