package location

import android.app.Service
import android.util.Log
import com.huawei.hmf.tasks.OnCompleteListener
import com.huawei.hmf.tasks.OnFailureListener
import com.huawei.hmf.tasks.Task

/**
 * Result of an HMS location request or removal: a removal that completes successfully stops the
 * service; a failed request is logged.
 */
class LocationFailureListener(private val service: Service) : OnCompleteListener<Void>, OnFailureListener {
    override fun onComplete(task: Task<Void>) {
        if (task.isSuccessful) {
            service.stopSelf()
        }
    }

    override fun onFailure(e: Exception) {
        Log.e("HmsLocation", "location updates failed: $e")
    }
}
