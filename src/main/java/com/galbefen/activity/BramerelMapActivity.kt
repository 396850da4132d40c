package com.galbefen.activity

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import app.binding.BottomFilterDialogBinding
import callbacks.AnnouncementClickListener
import com.bramerel.dropin.api.DIConfig
import com.bramerel.dropin.core.ui.DropInView
import com.bramerel.dropin.core.ui.screen.dispatch.DispatchRoute
import com.bramerel.dropin.core.ui.screen.venue.VenueDetailRoute
import com.bramerel.dropin.impl.DropInUISDKImpl
import com.galbefen.Main
import com.galbefen.R
import util.ViewFinder
import app.util2.UiHelper
import androidx.core.view.ViewCompat

class BramerelMapActivity : AppCompatActivity() {
   lateinit var mainLayout: BottomFilterDialogBinding
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView; window features cannot be requested once content is
        // set.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE)
        UiHelper.initScreenMetrics(this)
        UiHelper.applyLocale(this, Main.languageCode)
        val view: View = layoutInflater.inflate(R.layout.bramerel_map_activity, null, false)
        // The binding is created only when the inflated tree contains mainContainer; otherwise the
        // method ends in the throw below.
        val mainContainer: View? = ViewFinder.findChildViewById(view, R.id.mainContainer)
        if (mainContainer != null) {
            this.mainLayout = BottomFilterDialogBinding(view as LinearLayout)
            setContentView(view)
            // API 35 and up draws edge to edge by default, so only there are insets and the root
            // background applied.
            if (Build.VERSION.SDK_INT >= 35) {
                val rootId: View = mainLayout.rootView
                val handler = AnnouncementClickListener(3)
                ViewCompat.setOnApplyWindowInsetsListener(rootId, handler)
                val backgroundView: View = mainLayout.rootView
                backgroundView.setBackgroundColor(UiHelper.getColorResource(this as Context, 16))
            }
            // Extras are read only on a fresh start, not on recreation; "name" and "id" must be
            // present or the non-null assertions throw.
            if (savedInstanceState == null) {
                if (getIntent() != null) {
                    val extra: Bundle? = getIntent().getExtras()
                    if (extra != null) {
                        val name: String = extra.getString("name")!!
                        val id: String = extra.getString("id")!!
                        val back: Boolean = extra.getBoolean("backToHome")
                        // The drop-in module's indoor map, opened on the PTI's venue once its UI is up.
                        DropInUISDKImpl.init(this)
                        val dropIn = DropInView(this)
                        (mainContainer as ViewGroup).addView(dropIn)
                        dropIn.start(DIConfig()) {
                            if (it.getCurrentScreenName() == DispatchRoute::class.qualifiedName) it.navigateTo(VenueDetailRoute(id))
                        }
                    }
                }
            }
            return
        }
        throw NullPointerException("Missing required view with ID: ".plus(view.getResources().getResourceName(R.id.mainContainer)))
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Key code 4 is KEYCODE_BACK; only its first press finishes, while repeats and other keys
        // return false for default handling.
        if (keyCode != 4 || event.getRepeatCount() != 0) {
            return false
        }
        finish()
        return true
    }

    companion object
}
