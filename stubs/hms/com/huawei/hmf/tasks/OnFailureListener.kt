// Stand-in for HMS com.huawei.hmf.tasks.OnFailureListener (not served).
package com.huawei.hmf.tasks

fun interface OnFailureListener {
    fun onFailure(e: Exception)
}
