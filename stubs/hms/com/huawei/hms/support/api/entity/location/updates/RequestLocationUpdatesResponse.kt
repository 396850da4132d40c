// Stand-in for HMS com.huawei.hms.support.api.entity.location.updates.RequestLocationUpdatesResponse (not served): the answer to a location-updates request.
package com.huawei.hms.support.api.entity.location.updates

class RequestLocationUpdatesResponse {
    var uuid: String? = null
}
