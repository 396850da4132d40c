// Stand-in for HMS com.huawei.hmf.tasks.OnCompleteListener (not served).
package com.huawei.hmf.tasks

fun interface OnCompleteListener<T> {
    fun onComplete(task: Task<T>)
}
