/*
 * Runs UpdateCheckCoroutine on the activity's scope with the fields this runnable holds. It then
 * registers a CallbackLambda for the job's completion, giving it the handler, this same runnable
 * and kind 4.
 */
package app.util2

import android.os.Handler
import app.transport.CallbackLambda
import com.galbefen.MainActivity
import kotlin.jvm.internal.Ref
import org.json.JSONObject
import kotlinx.coroutines.launch

class UpdateCheckRunnable(
    private val activity: MainActivity,
    private val updateType: String,
    private val cachedDataRef: Ref.ObjectRef<HashMap<String, JSONObject>>,
    private val urlRef: Ref.ObjectRef<String>,
    private val methodNameRef: Ref.ObjectRef<String>,
    private val dataMap: HashMap<String, JSONObject>,
    private val updateFlag: Ref.BooleanRef,
    private val firstListRef: Ref.ObjectRef<Array<String>>,
    private val secondListRef: Ref.ObjectRef<Array<String>>,
    private val handler: Handler,
) : Runnable {
    override fun run() {
        val job = activity.getScope().launch {
            UpdateCheckCoroutine(
                updateType,
                cachedDataRef,
                activity,
                urlRef,
                methodNameRef,
                dataMap,
                updateFlag,
                firstListRef,
                secondListRef
            )
        }
        // invokeOnCompletion fires however the job ends, including the early returns and
        // cancellation, so the callback always receives this runnable and its unchanged refs.
        job.invokeOnCompletion(
            CallbackLambda(
                activity,
                handler,
                this,
                4
            )
        )
    }
}
