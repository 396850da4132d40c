/*
 * Runs one of two background jobs chosen by kind. For kind 0, the payload is a key/value state. If
 * that state's metadata is marked, the key values are snapshotted under locks, the mark is cleared
 * and the snapshot is written as JSON to a per-session keys file. For any other kind, the payload
 * is a holder of a WorkDatabase. That path returns the next id kept under next_alarm_manager_id
 * and stores its successor.
 */
package app.metadata

import android.util.Log
import androidx.work.impl.WorkDatabase
import app.binding.HeaderScrollBinding
import app.bottommenu.DispatchHolder
import app.io.IoUtils
import app.keyvalue.KeyValueState
import app.util3.KeyLongEntry
import java.io.BufferedWriter
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.util.Collections
import java.util.HashMap
import java.util.concurrent.Callable
import java.util.concurrent.atomic.AtomicMarkableReference
import java.util.concurrent.atomic.AtomicReference
import app.metadata.d_2
import org.json.JSONObject

class DispatchCallable(
    val kind: Int,
    val payload: Any,
) : Callable<Any?> {
    override fun call(): Any? {
        if (kind == 0) {
            val state = payload as KeyValueState
            val metadata = state.metadata as AtomicMarkableReference<KeyValueMap>
            (state.pendingWrite as AtomicReference<Any?>).set(null)
            val unmodifiableMap = synchronized(state) {
                // The snapshot and the unmarking happen together under the state lock. A second
                // call with no new mark therefore writes nothing.
                if (metadata.isMarked) {
                    val reference = metadata.reference
                    // Copy the entries while holding the map's own lock.
                    val snapshot = synchronized(reference) {
                        Collections.unmodifiableMap(HashMap(reference.keyValues))
                    }
                    metadata.set(metadata.reference, false)
                    snapshot
                } else {
                    null
                }
            }

            if (unmodifiableMap != null) {
                val binding = state.binding as HeaderScrollBinding
                val store = binding.store as d_2
                val sessionId = binding.sessionId as String
                // Internal keys and ordinary keys go to separate files for the same session.
                val dict = if (state.isInternal) {
                    store.fileDir.getFile(sessionId, "internal-keys")
                } else {
                    store.fileDir.getFile(sessionId, "keys")
                }

                var writer: BufferedWriter? = null
                try {
                    val jsonStrings = JSONObject(unmodifiableMap).toString()
                    writer = BufferedWriter(
                        OutputStreamWriter(FileOutputStream(dict), d_2.charset)
                    )
                    writer.write(jsonStrings)
                    writer.flush()
                } catch (e: Exception) {
                    Log.w("FirebaseCrashlytics", "Error serializing key/value metadata.", e)
                    // On any serialization or write failure, delete is called on the target file.
                    // The writer is still closed in finally.
                    d_2.delete(dict)
                } finally {
                    IoUtils.closeOrLog(writer, "Failed to close key/value metadata file.")
                }
            }
            return null
        }

        val dispatchHolder = payload as DispatchHolder
        val db = dispatchHolder.target as WorkDatabase
        val attempts = db.p().d("next_alarm_manager_id")
        val rawId = attempts?.toInt() ?: 0
        // Example: a stored 5 returns 5 and stores 6. A null value returns 0 and stores 1.
        // Int.MAX_VALUE wraps the stored value to 0 instead of overflowing.
        val nextAttempt =
            if (rawId == Int.MAX_VALUE) 0 else rawId + 1


        db.p().g(KeyLongEntry("next_alarm_manager_id", nextAttempt.toLong()))
        return rawId
    }
}
