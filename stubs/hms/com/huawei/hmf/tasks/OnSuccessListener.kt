// Stand-in for HMS com.huawei.hmf.tasks.OnSuccessListener (not served).
package com.huawei.hmf.tasks

fun interface OnSuccessListener<T> {
    fun onSuccess(result: T?)
}
