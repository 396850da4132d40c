// Stand-in for HMS com.huawei.location.router.entity.StatusInfo (not served): a call's status codes and message.
package com.huawei.location.router.entity

class StatusInfo(val statusCode: Int, val errorCode: Int, val errorReason: String)
