// Stand-in for HMS Core's ApiException (com.huawei.hms.common.ApiException), which no served library provides: an API call's failure with its status code.
package com.huawei.hms.common

open class ApiException(val statusCode: Int, message: String?) : Exception(message)
