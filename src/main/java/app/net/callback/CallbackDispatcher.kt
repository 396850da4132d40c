/*
 * Routes callbacks from many unrelated interfaces through one class, where the constructor's
 * integer kind picks the behaviour inside create, onResult, apply and onApplyInsets, while the
 * other callbacks ignore it. Each instance serves a single role, and kind stays fixed for its
 * lifetime. A kind that matches no branch falls through to the else branch of each when. The only
 * state shared between instances is the VersionRegistry singleton, which create builds lazily
 * under a lock the first time a fallback branch needs it.
 */
package app.net.callback

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.database.sqlite.SQLiteDatabase
import android.util.Base64
import android.view.View

import androidx.activity.result.ActivityResult

import app.tasks.DatabaseHelper
import app.tasks.ResponseCodeProvider
import app.util2.UiHelper

import com.google.android.material.textfield.FailureListener
import com.google.firebase.concurrent.ExecutorsRegistrar
import com.google.firebase.installations.FirebaseInstallationsRegistrar
import com.google.firebase.messaging.FirebaseMessagingRegistrar
import com.huawei.agconnect.common.api.HaBridge

import completion.CompletionListener
import completion.PendingTask
import completion.SuccessListener

import components.ComponentCreator
import components.ComponentProvider
import components.QualifiedKey

import encoders.EncoderHolder

import events.Event
import events.EventHandler

import executors.MainThreadExecutor

import insets.InsetsListener
import androidx.core.view.WindowInsetsCompat as InsetsState

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.nio.charset.Charset

import messages.Message

import com.google.android.datatransport.runtime.util.PriorityMapping

import records.JsonRecord

import result.ResultCallback

import serial.ByteTransformer

import serialization.JsonFormat

import store.DatabaseFunction

import taskimpl.PendingTaskImpl

import transform.ValueTransformer

import transport.Logger2

import versions.VersionEntry
import versions.VersionPublisher
import versions.VersionRegistry

/**
 * Only the value of kind separates the roles, so two instances with the same kind behave
 * identically.
 */
class CallbackDispatcher(val kind: Int): InsetsListener,
    FailureListener, CompletionListener,
    DatabaseFunction, EventHandler, ComponentCreator, ValueTransformer, ResponseCodeProvider, ByteTransformer, SuccessListener, ResultCallback {

    /**
     * Kinds 7 to 11 and 15 return a dependency directly. Any other kind, for example 3, gathers
     * every registered VersionEntry and wraps that set with the shared registry in a new
     * VersionPublisher.
     */
    override  fun create(container: ComponentProvider): Any? {
        when (kind) {
            7 -> {
                return FirebaseInstallationsRegistrar.a(container)
            }
            8 -> {
                return ExecutorsRegistrar.a.get()
            }
            9 -> {
                return ExecutorsRegistrar.c.get()
            }
            10 -> {
                return ExecutorsRegistrar.b.get()
            }
            11 -> {
                return MainThreadExecutor.INSTANCE
            }
            15 -> {
                return FirebaseMessagingRegistrar.a(container)
            }
            else -> {
                val set = container.getSet(QualifiedKey.of(VersionEntry::class.java))
                // Shared registry, created once with double-checked locking
                var registry = VersionRegistry.instance
                if (registry == null) {
                    synchronized(VersionRegistry::class.java) {
                        // Reading the instance again inside the lock stops a second thread, which
                        // also saw null before locking, from building a second registry.
                        registry = VersionRegistry.instance
                        if (registry == null) {
                            registry = VersionRegistry(0)
                            VersionRegistry.instance = registry
                        }
                    }
                }
                return VersionPublisher(set, registry)
            }
        }
    }

    /**
     * A result of the wrong type makes the cast throw ClassCastException.
     */
    override fun onResult(result: Any) {
        when (kind) {
            27 -> {
                result as ActivityResult
            }
            28 -> {
                // Kind 28 expects a map from permission name to grant flag. A permission missing
                // from the map counts as not granted.
                result as MutableMap<String, Boolean>
                val isFineLocationIsGranted =
                    result.getOrDefault(ACCESS_FINE_LOCATION, false)
                // Coarse location is only looked up when fine location was not granted.
                if (!isFineLocationIsGranted) {
                    result.getOrDefault(ACCESS_COARSE_LOCATION, false)
                }
            }
            else -> {
                result as ActivityResult
            }
        }
    }

    override fun onFailure(exception: Exception?) {
    }

    /**
     * Returns 403 for any helper, null included.
     */
    override fun getResponseCode(helper: DatabaseHelper?): Any {
        return 403
    }

    override fun handle(event: Event?) {
    }

    override fun onComplete(result: PendingTask) {
        // The task must be a PendingTaskImpl, or the cast throws.
        HaBridge.a(result as PendingTaskImpl)
    }

    /**
     * The input type depends on kind: 12 takes a SQLiteDatabase, 16 a Message, and every other
     * kind a JsonRecord.
     */
    override fun apply(input: Any): Any? {
        when (kind) {
            12 -> {
                val db = input as SQLiteDatabase
                // DISTINCT collapses a context with several events into one row. For example,
                // context 5 with three events yields a single entry. Contexts with no events are
                // left out by the join.
                val events = db.rawQuery(
                    "SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id",
                    arrayOfNulls<String>(0)
                )
                val decoded = ArrayList<Any>()
                try {
                    while (events.moveToNext()) {
                        val builder = Logger2.builder()
                        builder.setBackendName(events.getString(1))
                        builder.priority = PriorityMapping.valueOf(events.getInt(2))
                        val extras: String? = events.getString(3)
                        // Extras are stored as Base64 text. A null column stays null rather than
                        // becoming an empty array.
                        builder.extras = if (extras == null) null else Base64.decode(extras, Base64.DEFAULT)
                        decoded.add(builder.build())
                    }
                } finally {
                    // The cursor is closed in finally, so it is released even when decoding or
                    // building a row throws.
                    events.close()
                }
                return decoded
            }
            16 -> {
                val message = input as Message
                val encoder = EncoderHolder.ENCODER
                val out = ByteArrayOutputStream()
                try {
                    encoder.encode(message, out)
                } catch (ignored: IOException) {
                }
                // After an IOException this returns whatever bytes were written before it, which
                // may be none.
                return out.toByteArray()
            }
            else -> {
                val record = input as JsonRecord
                // Serializes the record to JSON text and returns its UTF-8 bytes.
                return JsonFormat.DEFAULT
                    .toJson(record)
                    .toByteArray(Charset.forName("UTF-8"))
            }
        }
    }

    /**
     * Replaces the padding rather than adding to it, so repeated inset dispatches do not
     * accumulate. Left and right padding are always kept.
     */
    override fun onApplyInsets(view: View, windowInsets: InsetsState) : InsetsState {
        when (kind) {
            0 -> {
                // Kind 0 and the fallback copy both top and bottom, so with insets top 24 and
                // bottom 48 on a view padded 16 all round, the result is 16, 24, 16, 48.
                val initialPadding = windowInsets.getInsets(519)
                view.setPadding(
                    view.paddingLeft, initialPadding.top,
                    view.paddingRight, initialPadding.bottom
                )
            }

            1 -> {
                // Kind 1 copies only the top inset, so the same example gives 16, 24, 16, 16.
                val initialPadding = windowInsets.getInsets(519)
                view.setPadding(view.paddingLeft, initialPadding.top,
                    view.paddingRight, view.paddingBottom)
            }

            else -> {
                val initialPadding = windowInsets.getInsets(519)
                view.setPadding(
                    view.paddingLeft, initialPadding.top,
                    view.paddingRight, initialPadding.bottom
                )
            }
        }
        // Returning CONSUMED means child views do not receive these insets.
        return InsetsState.CONSUMED
    }

    override fun onSuccess(result: Any?) {
        UiHelper.logDebug("subscribeToLocationUpdates() REQUEST SUCCESS")
    }

}
