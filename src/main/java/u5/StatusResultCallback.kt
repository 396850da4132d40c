package u5

import com.google.android.gms.common.api.Result

/** Receives the result of an API call carrying a status. */
interface StatusResultCallback {
    fun onStatusResult(result: Result)
}
