// The dispatcher's library roles (drop-down list, toolbar, list auto-scroll, live data, browser
// service, fast scroller, item drag, staggered grid, image loader and its cache, text field, bottom
// sheet) reach those libraries' non-public members: private, package-private or protected to the
// library, they are reached by reflection (see field() and method()).

package app.ui2

import android.animation.ValueAnimator
import android.database.sqlite.SQLiteException
import android.graphics.Rect
import android.os.Messenger
import android.os.SystemClock
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.work.Worker
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.textfield.TextInputLayout
import com.galbefen.Main
import com.galbefen.R
import com.galbefen.ui_control.TextViewMarquee
import com.huawei.location.lite.common.util.filedownload.DownloadFileParam
import com.huawei.location.vdr.VdrManager
import app.util2.UiHelper
import app.ui3.SimpleSearchDialog
import app.ui.SpecialEffectsUtils
import com.google.android.gms.tasks.TaskCompletionSource as Callback
import app.nearby.NearbyRouteAdapter
import app.beacon.BeaconScanner
import app.beacon.StartCallbacksScan
import app.journey.autoRefreshCoroutine
import app.journey.JourneyTimeView as AutoRefreshCoroutineHost
import app.ui3.GeneralRecyclerDialog
import app.ui3.AutoRefreshCoroutine2
import app.valdazo.LiveTrafficPanelController
import app.valdazo.AutoRefreshTask
import app.bottommenu.LrtEtaView
import app.bottommenu.MtrEtaView
import app.app.model.TrackerState
import app.app.model.ObserverHandler
import androidx.sqlite.db.SimpleSQLiteQuery as SqlQuery
import t0.ViewCacheHolder
import logging.Logger2
import app.app.ephemeris.EphemerisClock
import app.app.prefs.PrefStore
import app.app.util.DelayedHolder
import app.app.sheet.SheetHolder
import app.app.cycling.CyclingController
import app.app.vdr.VdrPluginChecker
import app.app.vdr.VdrLoadCallback
import app.app.listener.RefreshListener
import app.app.vdrfiles.VdrFiles
import app.app.download.DownloadRequest
import app.model2.RouteEtaState
import java.io.File
import kotlinx.coroutines.launch
import java.io.IOException
import java.lang.ref.ReferenceQueue
import java.util.Locale
import java.util.WeakHashMap

/**
 * Runnable whose work is selected by [kind]; [target] is the object it acts on.
 */
class TaskRunnable(val kind: Int, val target: Any) : Runnable {

    // Private, package-private or protected to the library: by reflection.
    private fun field(cls: String, name: String): java.lang.reflect.Field =
        Class.forName(cls).getDeclaredField(name).apply { isAccessible = true }

    /**
     * Each call repeats the class lookup and the declared-member lookup, with nothing cached.
     * getDeclaredField and getDeclaredMethod see only members declared on that exact class, not
     * inherited ones. That is why the calls below name the declaring class, such as
     * AutoScrollHelper rather than ListViewAutoScrollHelper. A missing class or member throws
     * ClassNotFoundException, NoSuchFieldException or NoSuchMethodException to the caller of
     * run().
     */
    private fun method(cls: String, name: String, vararg types: Class<*>): java.lang.reflect.Method =
        Class.forName(cls).getDeclaredMethod(name, *types).apply { isAccessible = true }

    /**
     * Reads the ids of invalidated tables from the modification log and, if any
     * were found, runs the tracker's cleanup statement.
     */
    fun collectInvalidatedIds(): Set<Int> {
        // Only called from kind 25, which already holds the database read lock and has opened a
        // transaction on the writable database, so the query and the cleanup statement run inside
        // that transaction.
        val tracker = target as TrackerState
        val set = buildSet {
            // The cursor is closed by use even if reading throws. Only the first column of each
            // row is read, so the query's column order decides which value becomes the id.
            tracker.database.query(SqlQuery("SELECT * FROM room_table_modification_log WHERE invalidated = 1;"), null).use { cursor ->
                while (cursor.moveToNext()) {
                    // buildSet drops duplicates. If two rows carry id 3, the result holds 3 once.
                    add(cursor.getInt(0))
                }
            }
        }
        // When no row is marked, the cleanup statement is skipped and an empty set is returned,
        // which makes kind 25 notify no observers.
        if (set.isNotEmpty()) {
            checkNotNull((target as TrackerState).cleanupStatement)
            val statement = requireNotNull((target as TrackerState).cleanupStatement)
            // The statement runs after the cursor is closed, within the caller's transaction. It
            // is committed only if the caller then marks the transaction successful.
            statement.execute()
        }
        return set
    }

    /**
     * kind chooses a branch. Several branches post this same instance again, so the same kind runs
     * repeatedly until the handler or view drops the callback.
     */
    override fun run() {
        when (kind) {
            0 -> {
                // The lowercased text is tested for "taxi", and the Boolean result is not stored.
                val _this = target as RouteEtaState
                val lowerCase = _this.hasEta.lowercase(Locale.ROOT)
                lowerCase.contains("taxi")
            }

            1 -> {
                val _this = target as SearchResultP2pAdapter
                // The ETA cache is reset before notifyDataSetChanged, so rebinding rows cannot
                // reuse stale values.
                _this.resetEtaCache()
                _this.notifyDataSetChanged()
                // Reposting itself makes this a repeating refresh every Main.timeoutMs. It
                // continues until the runnable is removed from refreshHandler.
                _this.activity.refreshHandler.postDelayed(this, Main.timeoutMs)
            }

            2 -> {
                val _this = target as NearbyRouteAdapter
                // Same reset, notify and repost cycle as kind 1, for the nearby route adapter.
                _this.resetEtaCache()
                _this.notifyDataSetChanged()
                _this.activity.refreshHandler.postDelayed(this, Main.timeoutMs)
            }

            3 -> {
                val dropDown = "androidx.appcompat.widget.DropDownListView"
                val _this = target
                // The pending hover runnable is cleared first, so drawableStateChanged runs
                // without that runnable still set.
                field(dropDown, "mResolveHoverRunnable").set(_this, null)
                method(dropDown, "drawableStateChanged").invoke(_this)
            }

            4 -> {
                val _this = target as Toolbar
                // Each link in the chain, menu view then presenter, may be null. The overflow menu
                // is shown only when both exist, and otherwise nothing happens.
                val actionMenuView = field("androidx.appcompat.widget.Toolbar", "mMenuView").get(_this)
                if (actionMenuView != null) {
                    val actionMenuPresenter = field("androidx.appcompat.widget.ActionMenuView", "mPresenter").get(actionMenuView)
                    if (actionMenuPresenter != null) {
                        method("androidx.appcompat.widget.ActionMenuPresenter", "showOverflowMenu").invoke(actionMenuPresenter)
                    }
                }
            }

            5 -> {
                val helper = "androidx.core.widget.AutoScrollHelper"
                val clamped = "androidx.core.widget.AutoScrollHelper\$ClampedScroller"
                val _this = target as androidx.core.widget.ListViewAutoScrollHelper
                // Nothing happens unless the helper reports it is animating, so a stopped helper
                // does not post itself again.
                if (field(helper, "mAnimating").getBoolean(_this)) {
                    val _this_1 = field(helper, "mNeedsReset").getBoolean(_this)
                    val edgeEffect = field(helper, "mScroller").get(_this)
                    // On the first frame after a reset, the scroller's clock is restarted. Start
                    // and delta time are both set to now, the stop time to -1 and the stop value
                    // to 0.5.
                    if (_this_1) {
                        field(helper, "mNeedsReset").setBoolean(_this, false)
                        val currentAnimationTimeMillis = AnimationUtils.currentAnimationTimeMillis()
                        field(clamped, "mStartTime").setLong(edgeEffect, currentAnimationTimeMillis)
                        field(clamped, "mStopTime").setLong(edgeEffect, -1L)
                        field(clamped, "mDeltaTime").setLong(edgeEffect, currentAnimationTimeMillis)
                        field(clamped, "mStopValue").setFloat(edgeEffect, 0.5f)
                    }
                    // Animation ends when a stop time is set and now is past stop time plus the
                    // ramp-down, or when shouldAnimate says no. For example, with a stop of 1000,
                    // a ramp-down of 500 and now at 1600, animating is cleared. No repost follows,
                    // so the loop ends.
                    if ((field(clamped, "mStopTime").getLong(edgeEffect) > 0L && AnimationUtils.currentAnimationTimeMillis() > field(clamped, "mStopTime").getLong(edgeEffect) + field(clamped, "mEffectiveRampDown").getInt(edgeEffect)) || !(method(helper, "shouldAnimate").invoke(_this) as Boolean)) {
                        field(helper, "mAnimating").setBoolean(_this, false)
                    } else {
                        val smoothScroller = field(helper, "mTarget").get(_this) as View
                        if (field(helper, "mNeedsCancel").getBoolean(_this)) {
                            field(helper, "mNeedsCancel").setBoolean(_this, false)
                            val uptimeMillis = SystemClock.uptimeMillis()
                            // Action 3 is MotionEvent.ACTION_CANCEL. The view gets one synthetic
                            // cancel so its own touch handling stops while auto-scroll drives it.
                            // The event is recycled right after use.
                            val obtain = MotionEvent.obtain(uptimeMillis, uptimeMillis, 3, 0f, 0f, 0)
                            smoothScroller.onTouchEvent(obtain)
                            obtain.recycle()
                        }
                        // A delta time of 0 means the scroller was never started, and scrolling is
                        // refused with an exception.
                        if (field(clamped, "mDeltaTime").getLong(edgeEffect) == 0L) {
                            throw RuntimeException("Cannot compute scroll delta before calling start()")
                        }
                        val currentAnimationTimeMillis2 = AnimationUtils.currentAnimationTimeMillis()
                        val value = method(clamped, "getValueAt", Long::class.javaPrimitiveType!!).invoke(edgeEffect, currentAnimationTimeMillis2) as Float
                        // j is the time in ms since the previous frame, and mDeltaTime is then
                        // moved to now so the next frame measures from here.
                        val j = currentAnimationTimeMillis2 - field(clamped, "mDeltaTime").getLong(edgeEffect)
                        field(clamped, "mDeltaTime").setLong(edgeEffect, currentAnimationTimeMillis2)
                        // The factor 4v − 4v² peaks at 1 when v is 0.5 and is 0 at v = 0 and v =
                        // 1. Example: with a 16 ms frame, v = 0.5 and a target velocity of 0.5,
                        // the result is 16 × 1 × 0.5 = 8 pixels.
                        val j2 = (j.toFloat() * (value * 4.0f + -4.0f * value * value) * field(clamped, "mTargetVelocityY").getFloat(edgeEffect)).toInt()
                        (field("androidx.core.widget.ListViewAutoScrollHelper", "mTarget").get(_this) as android.widget.ListView).scrollListBy(j2)
                        val viewCache: WeakHashMap<*, *> = ViewCacheHolder.cache
                        // Posting on the next animation frame keeps the scroll running frame by
                        // frame, until the check above clears mAnimating.
                        smoothScroller.postOnAnimation(this)
                    }
                }
            }

            6 -> {
                var obj: Any?
                val liveData = "androidx.lifecycle.LiveData"
                val _this = target as androidx.lifecycle.LiveData<Any?>
                // The pending value is taken and reset to NOT_SET under the LiveData's own data
                // lock. A post arriving after this point therefore sees NOT_SET and holds a new
                // value.
                synchronized(field(liveData, "mDataLock").get(_this)!!) {
                    obj = field(liveData, "mPendingData").get(_this)
                    field(liveData, "mPendingData").set(_this, field(liveData, "NOT_SET").get(null))
                }
                // setValue is called outside the lock, so observers run without blocking other
                // threads that post.
                method(liveData, "setValue", Any::class.java).invoke(_this, obj)
            }

            7 -> {
                val _this = target as androidx.media.UnregisterCallbacksJob
                (field("androidx.media.MediaBrowserServiceCompat", "mConnections").get(_this.service) as MutableMap<android.os.IBinder, *>).remove(_this.callbacks.binder)
            }

            8 -> {
                val scroller = "androidx.recyclerview.widget.FastScroller"
                val _this = target
                val i: Int = field(scroller, "mAnimationState").getInt(_this)
                val ofFloat: ValueAnimator = field(scroller, "mShowHideAnimator").get(_this) as ValueAnimator
                // State 1 cancels the running animator before it is reversed, and state 2 goes
                // straight on. Any other state returns without change.
                if (i == 1) {
                    ofFloat.cancel()
                } else if (i != 2) {
                    return
                }
                field(scroller, "mAnimationState").setInt(_this, 3)
                // The animation starts from the current animated value rather than from a fixed
                // start, so a cancelled animation continues from where it stopped. It runs to 0
                // over 500 ms in state 3.
                ofFloat.setFloatValues(ofFloat.animatedValue as Float, 0f)
                ofFloat.setDuration(500L)
                ofFloat.start()
            }

            9 -> {
                val _this = target as androidx.recyclerview.widget.ItemTouchHelper
                val touchHelper = "androidx.recyclerview.widget.ItemTouchHelper"
                val mSelected = { field(touchHelper, "mSelected").get(_this) as androidx.recyclerview.widget.RecyclerView.ViewHolder? }
                val mRecyclerView = field(touchHelper, "mRecyclerView").get(_this) as androidx.recyclerview.widget.RecyclerView
                val mDx = field(touchHelper, "mDx").getFloat(_this)
                val mDy = field(touchHelper, "mDy").getFloat(_this)
                if (mSelected() != null) {
                    val currentTimeMillis = System.currentTimeMillis()
                    val j: Long = field(touchHelper, "mDragScrollStartTimeInMs").getLong(_this)
                    // Long.MIN_VALUE marks that no drag scroll is in progress, which gives an
                    // elapsed time of 0. Otherwise it is the ms since the drag scroll began.
                    val j2 = if (j == Long.MIN_VALUE) 0L else currentTimeMillis - j
                    val m1: androidx.recyclerview.widget.RecyclerView.LayoutManager = mRecyclerView.layoutManager!!
                    // The scratch Rect is created lazily, once, and then reused by every later
                    // frame.
                    if (field(touchHelper, "mTmpRect").get(_this) == null) {
                        field(touchHelper, "mTmpRect").set(_this, Rect())
                    }
                    val mTmpRect = field(touchHelper, "mTmpRect").get(_this) as Rect
                    m1.calculateItemDecorationsForChild(mSelected()!!.itemView, mTmpRect)
                    var i: Int
                    if (m1.canScrollHorizontally()) {
                        // x is the dragged item's left edge in pixels, that is, its start X plus
                        // the drag offset.
                        val x = (field(touchHelper, "mSelectedStartX").getFloat(_this) + mDx).toInt()
                        i = x - mTmpRect.left - mRecyclerView.paddingLeft
                        // Moving left keeps a negative i, the overflow past the left edge.
                        // Example: start X 100, mDx −120, no inset or padding gives i = −20.
                        // Moving right replaces i with the overflow past the right edge, clamped
                        // at 0 or above. Example: x 300, width 100, RecyclerView width 380 gives
                        // 20. In all other cases i becomes 0.
                        if (!(mDx < 0.0f) || i >= 0) {
                            if (mDx > 0.0f) {
                                i = (x + mSelected()!!.itemView.width + mTmpRect.right) - (mRecyclerView.width - mRecyclerView.paddingRight)
                                if (i <= 0) {
                                    i = 0
                                }
                            } else {
                                i = 0
                            }
                        }
                    } else {
                        i = 0
                    }
                    var i3: Int
                    if (m1.canScrollVertically()) {
                        // The vertical overflow follows the same rule as the horizontal one, using
                        // top and bottom edges, height and padding.
                        val x2 = (field(touchHelper, "mSelectedStartY").getFloat(_this) + mDy).toInt()
                        i3 = x2 - mTmpRect.top - mRecyclerView.paddingTop
                        if (!(mDy < 0.0f) || i3 >= 0) {
                            if (mDy > 0.0f) {
                                i3 = ((mSelected()!!.itemView.height + x2) + mTmpRect.bottom) - (mRecyclerView.height - mRecyclerView.paddingBottom)
                                if (i3 <= 0) {
                                    i3 = 0
                                }
                            } else {
                                i3 = 0
                            }
                        }
                    } else {
                        i3 = 0
                    }
                    if (i != 0) {
                        val view2 = mRecyclerView
                        val v_0 = mSelected()!!.itemView.width
                        // The callback turns the raw overflow into a scroll step, using the item
                        // size, the view size and the elapsed drag-scroll time.
                        i = (field(touchHelper, "mCallback").get(_this) as androidx.recyclerview.widget.ItemTouchHelper.Callback).interpolateOutOfBoundsScroll(view2, v_0, i, mRecyclerView.width, j2)
                    }
                    if (i3 != 0) {
                        val view3 = mRecyclerView
                        val v_1 = mSelected()!!.itemView.height
                        i3 = (field(touchHelper, "mCallback").get(_this) as androidx.recyclerview.widget.ItemTouchHelper.Callback).interpolateOutOfBoundsScroll(view3, v_1, i3, mRecyclerView.height, j2)
                    }
                    // With no scroll in either direction, the start time goes back to the
                    // sentinel, so the next overflow starts timing again from 0.
                    if (i == 0 && i3 == 0) {
                        field(touchHelper, "mDragScrollStartTimeInMs").setLong(_this, Long.MIN_VALUE)
                    } else {
                        // The start time is set only when the sentinel is present, so the elapsed
                        // time keeps growing while the scroll continues.
                        if (field(touchHelper, "mDragScrollStartTimeInMs").getLong(_this) == Long.MIN_VALUE) {
                            field(touchHelper, "mDragScrollStartTimeInMs").setLong(_this, currentTimeMillis)
                        }
                        mRecyclerView.scrollBy(i, i3)
                        if (mSelected() != null) {
                            // After scrolling, the selected holder is checked again, because the
                            // scroll may have cleared it. moveIfNecessary runs only when a holder
                            // is still selected.
                            method(touchHelper, "moveIfNecessary", androidx.recyclerview.widget.RecyclerView.ViewHolder::class.java).invoke(_this, mSelected())
                        }
                        // Any queued copy of the helper's own scroll runnable is removed before
                        // this one is posted, so a single scroll loop stays queued.
                        mRecyclerView.removeCallbacks(field(touchHelper, "mScrollRunnable").get(_this) as Runnable)
                        val view4: View = mRecyclerView
                        val viewCache: WeakHashMap<*, *> = ViewCacheHolder.cache
                        view4.postOnAnimation(this)
                    }
                }
            }

            // checkForGaps runs once, and nothing is reposted here.
            10 -> method("androidx.recyclerview.widget.StaggeredGridLayoutManager", "checkForGaps").invoke(target as StaggeredGridLayoutManager)
            11 -> {
                val _this = target as BeaconScanner
                // The scan runs in the scanner's coroutine scope. The completion handler gets the
                // job's completion cause, which is null on normal completion, together with the
                // scanner and this runnable.
                _this.scope.launch { _this.startScan() }.invokeOnCompletion(MultiCallback(2, _this, this)::invoke)
            }

            12 -> {
                val _this = target as DelayedHolder
                // Only the owner's update is triggered, and the holder is otherwise left as it is.
                _this.owner.update()
            }

            13 -> {
                val _this = target as com.bumptech.glide.RequestManager
                val lifecycle = field("com.bumptech.glide.RequestManager", "lifecycle").get(_this) as com.bumptech.glide.manager.Lifecycle
                // The request manager registers itself as a listener on its own lifecycle.
                lifecycle.addListener(_this)
            }

            14 -> {
                val _this = target as TextInputLayout
                // The end icon view lives in a separate end layout held by the TextInputLayout, so
                // two reflective reads are needed to reach it.
                val materialButton = field("com.google.android.material.textfield.EndCompoundLayout", "endIconView")
                    .get(field("com.google.android.material.textfield.TextInputLayout", "endLayout").get(_this)) as View
                materialButton.performClick()
                // After the click, drawables jump to their current state, so the state change
                // shows without a transition animation.
                materialButton.jumpDrawablesToCurrentState()
            }

            15 -> {
                // The thread name gets this runnable's hash code, so names differ between
                // instances.
                Thread.currentThread().setName("Loc-Vdr-EphUpdate" + hashCode())
                val _this = target as VdrManager
                _this.currentEphemeris = _this.ephProvider.e()
                // Expiry and the update flag change only when the provider returned ephemeris
                // data. On null, both keep their previous values.
                if (_this.currentEphemeris != null) {
                    _this.ephExpiredTime = EphemerisClock.nextExpiredTime()
                    _this.updateEphemeris.set(true)
                }
            }

            16 -> {
                val _this = target as AutoRefreshCoroutineHost
                _this.scope.launch { _this.autoRefreshCoroutine() }.invokeOnCompletion(MultiCallback(9, _this, this)::invoke)
            }

            17 -> {
                Thread.currentThread().setName("Loc-VDR-CheckPlugin" + hashCode())
                val _thisPtr = target as VdrPluginChecker
                // Locking the class object serializes plugin checks across all VdrPluginChecker
                // instances.
                synchronized(VdrPluginChecker::class.java) {
                    val sharedPrefStore = PrefStore("sp_libVdrSo_filename")
                    _thisPtr.store = sharedPrefStore
                    val length = sharedPrefStore.readLong("libVdr_last_time")
                    // This is the time elapsed since the stored last-update time. If nothing was
                    // stored, the value read by readLong decides the result.
                    val currentTimeMillis: Long = System.currentTimeMillis() - length
                    _thisPtr.version = _thisPtr.store.readValue("libVdr_version_num")
                    val file: File = File(VdrFiles.libFile)
                    Logger2.info("VdrFileManager", "the file isFileExist is " + file.exists())
                    // A download starts when the library file is missing or the elapsed time
                    // reaches 604800000 ms. Only otherwise is the existing file reported as
                    // loaded.
                    if (!file.exists() || currentTimeMillis >= 604800000L) {
                        Logger2.info("VdrFileManager", "libVdr file is not exists or determine whether the libVdr file needs to be updated ")
                        val downloadFileParamBuilder: DownloadFileParam = DownloadFileParam()
                        downloadFileParamBuilder.setFileName("libVdr.7z")
                        downloadFileParamBuilder.setSaveFilePath(VdrFiles.saveDir)
                        downloadFileParamBuilder.setServiceType("Vdr")
                        downloadFileParamBuilder.setSubType("libVdr")
                        val refreshListener = RefreshListener(10, _thisPtr)
                        DownloadRequest(8, downloadFileParamBuilder, refreshListener).execute(VdrLoadCallback(_thisPtr))
                        // The download branch leaves the synchronized block here, before
                        // handleLoadResult(true). The outcome of that branch then depends on
                        // VdrLoadCallback.
                        return@synchronized
                    }
                    Logger2.info("VdrFileManager", "libVdr file is exists and is not need update")
                    // Reached only when the file exists and is recent enough, reporting a
                    // successful load straight away.
                    _thisPtr.loader.handleLoadResult(true)
                }
            }

            18 -> {
                val activeResources = "com.bumptech.glide.load.engine.ActiveResources"
                val _this = target
                // This loop blocks on the reference queue and cleans each reference it returns. It
                // ends only when the thread is interrupted.
                while (true) {
                    try {
                        val cachedRef = (field(activeResources, "resourceReferenceQueue").get(_this) as ReferenceQueue<*>).remove()
                        method(activeResources, "cleanupActiveReference", Class.forName("com.bumptech.glide.load.engine.ActiveResources\$ResourceWeakReference")).invoke(_this, cachedRef)
                    } catch (e: InterruptedException) {
                        // The interrupt flag is restored before returning, so code further up the
                        // thread can still see the interruption.
                        Thread.currentThread().interrupt()
                        return
                    }
                }
            }

            19 -> {
                val _this = target as SheetHolder
                // The pending flag is cleared first, so another run can be scheduled while this
                // one is handling the sheet.
                _this.pending = false
                val bottomSheetBehavior = _this.sheet as BottomSheetBehavior<*>
                val viewDragHelper = field("com.google.android.material.bottomsheet.BottomSheetBehavior", "viewDragHelper").get(bottomSheetBehavior) as androidx.customview.widget.ViewDragHelper?
                if (viewDragHelper != null && viewDragHelper.continueSettling(true)) {
                    _this.restore(_this.value)
                } else if (bottomSheetBehavior.state == 2) {
                    method("com.google.android.material.bottomsheet.BottomSheetBehavior", "setStateInternal", Int::class.javaPrimitiveType!!).invoke(bottomSheetBehavior, _this.value)
                }
            }

            20 -> {
                val _this = target as GeneralRecyclerDialog
                // The same launch and completion pattern as kind 11, here with
                // AutoRefreshCoroutine2 in the dialog's scope.
                _this.scope.launch { AutoRefreshCoroutine2(_this).run() }.invokeOnCompletion(MultiCallback(11, _this, this)::invoke)
            }

            21 -> {
                val _this = target as SimpleSearchDialog
                // An empty keyword shows the history list and hides loading and results. The label
                // shows the no-result text only when the history is empty.
                if (_this.keyword.length == 0) {
                    _this.loadingView.visibility = View.GONE
                    _this.resultView.visibility = View.GONE
                    _this.historyView.visibility = View.VISIBLE
                    if (_this.historyItems.size == 0) {
                        _this.noHistoryLabel.text = _this.activity.getString(R.string.general_no_result)
                        _this.noHistoryLabel.visibility = View.VISIBLE
                    } else {
                        _this.noHistoryLabel.visibility = View.GONE
                    }
                } else {
                    // Keystrokes closer than 800 ms to the last search time repost this runnable
                    // 800 ms later. A search then runs only once input has paused.
                    if (System.currentTimeMillis() - _this.lastSearchTime > 800L) {
                        if (_this.keyword.length == 0) {
                            _this.loadingView.visibility = View.GONE
                            _this.resultView.visibility = View.GONE
                            _this.historyView.visibility = View.VISIBLE
                            if (_this.historyItems.size == 0) {
                                _this.noHistoryLabel.text = _this.activity.getString(R.string.general_no_result)
                                _this.noHistoryLabel.visibility = View.VISIBLE
                            } else {
                                _this.noHistoryLabel.visibility = View.GONE
                            }
                        } else if (UiHelper.checkConnection(_this.activity)) {
                            _this.searchMode = 'S'
                            _this.refreshResults()
                            SpecialEffectsUtils.logConcat("CLICK ON KEYWORD SEARCH =", _this.keyword)
                        }
                    } else {
                        _this.handler.postDelayed(this, 800L)
                    }
                }
            }

            22 -> {
                val _this = target as CyclingController
                val simpleArrayMap = _this.threadFlag as ThreadLocal<Boolean>
                // ThreadLocal affects only the thread that runs this branch, and other threads
                // keep their own value.
                simpleArrayMap.set(true)
            }

            23 -> {
                val task: LiveTrafficPanelController = target as LiveTrafficPanelController
                // The same launch and completion pattern, with AutoRefreshTask in the controller's
                // coroutine scope.
                task.coroutineScope.launch { AutoRefreshTask(task).run() }.invokeOnCompletion(MultiCallback(17, task, this)::invoke)
            }

            24 -> {
                val _this = target as Worker
                // This work-runtime's Worker keeps its result future inside startWork, which runs
                // doWork on the background executor and puts the result or any Throwable there.
                _this.startWork()
            }

            25 -> {
                val _this = target as TrackerState
                val reentrantReadWriteLock = _this.database.readWriteLock
                // The read lock is taken before the try block, so the finally at the end releases
                // it on every path, including the early return.
                val lock = reentrantReadWriteLock.readLock()
                lock.lock()
                var set: Set<Int>
                try {
                    // compareAndSet lets just one run consume a pending change. The work is
                    // skipped while a transaction is already open on the writable database, and
                    // the early return then notifies nobody.
                    if (_this.hasPendingChange() && _this.pendingFlag.compareAndSet(true, false) && !_this.database.openHelper.writableDatabase.inTransaction()) {
                        val d = _this.database.openHelper.writableDatabase
                        d.beginTransaction()
                        try {
                            set = collectInvalidatedIds()
                            // Marked successful only if collecting the ids did not throw.
                            // endTransaction then commits, or otherwise rolls back.
                            d.setTransactionSuccessful()
                        } finally {
                            d.endTransaction()
                        }
                    } else {
                        return
                    }
                } catch (e: IllegalStateException) {
                    Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", e)
                    set = emptySet()
                } catch (e2: SQLiteException) {
                    Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", e2)
                    set = emptySet()
                } finally {
                    lock.unlock()
                }
                // Observers are notified after the read lock is released, while holding the
                // observers collection's monitor, so the set cannot change during iteration.
                if (set.isNotEmpty()) {
                    val invalidationTracker: TrackerState = target as TrackerState
                    synchronized(invalidationTracker.observers) {
                        val it = invalidationTracker.observers.iterator()
                        while (it.hasNext()) {
                            ((it.next() as Map.Entry<*, *>).value as ObserverHandler).onTablesInvalidated(set)
                        }
                    }
                }
            }

            26 -> {
                val view: TextViewMarquee = target as TextViewMarquee
                // The runnable registers itself as the view's marquee runnable, then forces a
                // redraw and reposts itself. The view is redrawn about every 10 ms while this
                // continues.
                view.marqueeRunnable = this
                view.invalidate()
                view.marqueeHandler!!.postDelayed(view.marqueeRunnable as Runnable, 10L)
            }

            27 -> {
                val _this = target as LrtEtaView
                // Data is fetched only when auto-update is on and the layout is visible on screen.
                // The repost below happens either way, so polling continues while the view is
                // hidden.
                if (_this.context.autoUpdateEnabled) {
                    if (UiHelper.isViewVisibleOnScreen(_this.mainLayout.contentType as LinearLayout)) {
                        _this.fetchEta()
                        _this.showLastUpdateTime()
                    }
                }
                _this.context.refreshHandler.postDelayed(this, Main.timeoutMs)
            }

            28 -> {
                val _this = target as MtrEtaView
                if (_this.context.autoUpdateEnabled) {
                    if (UiHelper.isViewVisibleOnScreen(_this.mainLayout.mtrEtaView as LinearLayout)) {
                        // Same as kind 27 for the MTR view, fetching with the argument true.
                        _this.fetchEta(true)
                        _this.showLastUpdateTime()
                    }
                }
                _this.context.refreshHandler.postDelayed(this, Main.timeoutMs)
            }

            else -> {
                // Every kind not listed above falls through to here and fails the completion
                // source with an IOException("TIMEOUT").
                val _this = target as Callback<*>
                val e = IOException("TIMEOUT")
                // trySetException returns false when the source already has a result or exception.
                // The warning is then logged only when this timeout was the outcome.
                if (_this.trySetException(e)) {
                    Log.w("Rpc", "No response")
                }
            }
        }
    }
}
