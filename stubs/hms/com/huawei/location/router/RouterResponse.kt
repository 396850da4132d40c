// Stand-in for HMS com.huawei.location.router.RouterResponse (not served): a router call's JSON body and status.
package com.huawei.location.router

import com.huawei.location.router.entity.StatusInfo

class RouterResponse(val body: String, val statusInfo: StatusInfo)
