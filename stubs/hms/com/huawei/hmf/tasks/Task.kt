// Stand-in for HMS com.huawei.hmf.tasks.Task (not served): a task that is already complete.
package com.huawei.hmf.tasks

class Task<T>(private val result: T?, private val exception: Exception?) {
    val isComplete: Boolean get() = true
    val isSuccessful: Boolean get() = exception == null

    fun getResult(): T? = result
    fun getException(): Exception? = exception

    fun addOnCompleteListener(listener: OnCompleteListener<T>): Task<T> {
        listener.onComplete(this)
        return this
    }

    fun addOnSuccessListener(listener: OnSuccessListener<T>): Task<T> {
        if (exception == null) listener.onSuccess(result)
        return this
    }

    fun addOnFailureListener(listener: OnFailureListener): Task<T> {
        if (exception != null) listener.onFailure(exception)
        return this
    }
}
