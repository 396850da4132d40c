// Stand-in for the HMS location kit's activity-recognition handler (com.huawei.location.activity, not served):
// an ActivityRequest holds one and compares requests by it (equals).
package com.huawei.location.activity

open class b_2
