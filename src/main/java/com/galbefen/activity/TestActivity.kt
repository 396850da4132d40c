/*
 * Shows a test screen: the layout is set, then replaced by a fresh inflation of it, into which an
 * image and Main.logTag as text are added.
 */
package com.galbefen.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.galbefen.Main
import com.galbefen.R
import app.util2.UiHelper

class TestActivity : AppCompatActivity() {
    @JvmField
    val activity = this
    public override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        UiHelper.initScreenMetrics(activity)
        setContentView(R.layout.test_view)
        val layoutInflater: android.view.LayoutInflater = android.view.LayoutInflater.from(activity)
        // A fresh copy of the layout, set as content so the image and text below are displayed.
        val mainContentView: android.view.View = layoutInflater.inflate(R.layout.test_view, null)
        setContentView(mainContentView)
        val mainLayout: LinearLayout = mainContentView as LinearLayout
        // The image is created in code with the unread drawable and appended as the last child of
        // the test container.
        val imageBlue: ImageView = ImageView(this)
        imageBlue.apply {
            setImageResource(R.drawable.unread)
        }
        // requireViewById throws IllegalArgumentException when the id is missing, and it needs API
        // 28 or higher.
        val root: LinearLayout = mainLayout.requireViewById(R.id.test);
        root.addView(imageBlue)
        val bg_text_view: TextView = mainLayout.requireViewById(R.id.text);
        bg_text_view.text = Main.logTag
    }
}
