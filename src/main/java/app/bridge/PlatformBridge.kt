/*
 * Implements many small interfaces in one class, with the type value fixed at construction
 * selecting behaviour only in encode and newCollection. Location updates only log, cache storage
 * keeps and returns nothing, and bitmaps are allocated fresh and recycled on release. The TLS
 * factory recognises sockets by their class names, and version selection compares a local and a
 * remote version number. A mutable static instance on the companion can hold one shared object.
 */
package app.bridge

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.os.SystemClock
import android.util.Base64
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import app.tasks.Task
import app.tasks.TaskContinuation
import app.ui.SpecialEffectsUtils
import bitmaps.BitmapSource
import callbacks.ResultCallback
import codec.CodecException
import com.google.gson.internal.CollectionFactory
import com.galbefen.Main
import com.galbefen.MainActivity
import com.huawei.wisesecurity.ucs.credential.outer.HACapability
import diskstore.DiskStore
import encoding.StringCodec
import common.ProviderNameBase
import events.ReportEvent
import executors.ExecutorWrapper
import keys.CacheKey
import location.RequestModel
import location.UpdateModel
import logging.Logger2
import memory.MemoryTrimmer
import modules.VersionPolicy
import modules.VersionSource
import providers.ValueProvider
import sockets.OpenSslSocketAdapter
import tls.adapter.TlsSocketAdapter
import tls.adapter.TlsSocketAdapterFactory
import timing.Clock
import app.toll.TunnelTollStore
import writers.CacheWriter
import java.io.File
import java.nio.charset.StandardCharsets
import java.util.ArrayList
import java.util.TreeMap
import java.util.TreeSet
import java.util.concurrent.Executors
import javax.net.ssl.SSLSocket

/**
 * Behaviour depends on type: encode gives Base64 only for 4, and newCollection picks a collection
 * for 9 and 10. Many overrides are no-ops or return null, so only the interfaces a given type is
 * used for carry real logic.
 */
public open class PlatformBridge(@JvmField val type: Int) :
    HACapability, RequestModel, UpdateModel, ResultCallback, TlsSocketAdapterFactory, CollectionFactory, BitmapSource, Clock,
    DiskStore, VersionPolicy, ValueProvider, TaskContinuation, MemoryTrimmer, StringCodec {

  /**
   * Both secondary constructors fix type (14 here, 18 below); neither is 4, 9 or 10, so such
   * objects encode as UTF-8 and newCollection returns a TreeMap.
   */
  constructor(context: MainActivity) : this(14) {
    val inflater: LayoutInflater = context.getSystemService("layout_inflater") as LayoutInflater
    val dialog: Dialog = Dialog(context)
    val density: Float = SpecialEffectsUtils.getDisplayMetricsFor(Main.screenWidth, Main.screenHeight, context).density
    dialog.requestWindowFeature(1)
  }

  constructor(
    layout: LinearLayout,
    layout1: LinearLayout,
    layout2: LinearLayout,
    layout3: LinearLayout,
    view: ImageView,
    text: EditText
  ) : this(18)

  override fun startUpdates() {
    Logger2.info("IdleModel", "current model is idle,do nothing")
  }

  /**
   * Matches on a package substring of the runtime class name only, so a socket class outside that
   * package is not recognised.
   */
  override fun matchesSocket(sslSocket: SSLSocket): Boolean {
    val socketClassName: String = sslSocket.javaClass.name
    return socketClassName.contains("com.google.android.gms.org.conscrypt.")
  }

  public override fun accept(o: Any?) {
  }

  /**
   * Walks up from the runtime class through each superclass and wraps the first one whose simple
   * name is OpenSSLSocketImpl; when the chain has none it throws AssertionError.
   */
  public override fun create(sslSocket: SSLSocket): TlsSocketAdapter {
    val socketClass: Class<*> = sslSocket.javaClass
    var current: Class<*>? = socketClass
    while (current != null) {
      if (current.simpleName == "OpenSSLSocketImpl") {
        return OpenSslSocketAdapter(current)
      }
      current = current.superclass
    }
    throw AssertionError("No OpenSSLSocketImpl superclass of socket of type $socketClass")
  }

  public override fun setInterval(interval: Long) {
    Logger2.info("IdleModel", "current model is idle,do nothing")
  }

  override fun then(task: Task): Any? = null

  /**
   * obtain and obtainDirty behave the same, creating a new bitmap on each call without reuse; a
   * null config throws.
   */
  override fun obtain(width: Int, height: Int, config: Bitmap.Config?): Bitmap {
    return Bitmap.createBitmap(width, height, config!!)
  }

  /**
   * Each call builds a new single-thread executor, so callers do not share one thread.
   */
  public override fun `get`(): Any {
    return ExecutorWrapper(2, Executors.newSingleThreadExecutor())
  }

  override fun obtainDirty(width: Int, height: Int, config: Bitmap.Config?): Bitmap {
    return Bitmap.createBitmap(width, height, config!!)
  }

  override fun release(bitmap: Bitmap?) {
    // The bitmap is recycled at once and cannot be drawn afterwards; a null bitmap throws.
    bitmap!!.recycle()
  }

  /**
   * fetch always returns null and store ignores its writer, so nothing is ever cached here.
   */
  override fun fetch(key: CacheKey?): File? = null

  public override fun now(): Long {
    // Elapsed realtime keeps counting through deep sleep and does not change when the wall clock
    // is reset.
    return SystemClock.elapsedRealtime()
  }

  public override fun trimMemory(level: Int) {
  }

  public override fun encode(bs: ByteArray): String {
    // With type 4 the bytes of "hi" become "aGk="; any other type reads the bytes as UTF-8 text.
    // decode always expects Base64, so encode followed by decode returns the same bytes only for
    // type 4.
    return when (type) {
      4 -> Base64.encodeToString(bs, 2)
      else -> String(bs, StandardCharsets.UTF_8)
    }
  }

  @Throws(CodecException::class)
  override fun decode(str: String): ByteArray {
    try {
      // Any decoding failure is rethrown as CodecException, with a "Base64 decode fail" prefix
      // added to the cause's message.
      return Base64.decode(str, 0)
    } catch (e: Exception) {
      throw CodecException(SpecialEffectsUtils.appendExceptionMessage(
        e,
        TunnelTollStore.startMessage("Base64 decode fail : ")
      ))
    }
  }

  override fun select(
    context: Context,
    app: String?,
    versions: VersionSource
  ): com.google.android.material.internal.VersionSelection {
    val info: com.google.android.material.internal.VersionSelection = com.google.android.material.internal.VersionSelection()
    info.localVersion = versions.localVersion(context, app)
    info.remoteVersion = versions.remoteVersion(context, app, true)
    // 0: neither version present, -1: local is at least as new, 1: remote is newer
    val selection: Int
    // Local 0 and remote 0 give 0; local 5 and remote 5 give -1, since ties favour local; local 3
    // and remote 5 give 1.
    if (info.localVersion == 0 && info.remoteVersion == 0) {
      selection = 0
    } else if (info.localVersion >= info.remoteVersion) {
      selection = -1
    } else {
      selection = 1
    }
    info.selection = selection
    return info
  }

  override fun onEvent(context: Context?, s: String?, event: ReportEvent?) {
    // The event must be a ProviderNameBase, otherwise the cast throws before anything is reported.
    com.huawei.location.lite.common.report.b_2.c().d(
      1,
      s,
      (event as ProviderNameBase).data
    )
  }

  public override fun newCollection(): Any {
    // Type 9 gives a TreeSet and 10 an ArrayList; every other type gives a TreeMap, so sorted
    // results need mutually comparable elements or keys.
    return when (type) {
      9 -> TreeSet<Any>()
      10 -> ArrayList<Any?>()
      else -> TreeMap<Any, Any>()
    }
  }

  override fun clearMemory() {
  }

  override fun store(key: CacheKey?, writer: CacheWriter?) {
  }

  public override fun stopUpdates() {
    Logger2.info("IdleModel", "current model is idle,do nothing")
  }

  companion object {
    /**
     * Starts null and nothing in this class assigns it.
     */
    @JvmField
    public var instance: PlatformBridge? = null
  }
}
