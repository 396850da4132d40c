/*
 * Builds a route-search keypad screen: it takes the label views from the layout and adds six
 * letter buttons, with narrow spacers between them, to the letter row. It wires the speaker and
 * cancel views to KeypadClickListener with kinds 0 and 1. Button width comes from Main.counterU
 * minus the keypad's horizontal padding and four gaps. A global layout listener is attached to the
 * keypad view once the content is set.
 */
package com.galbefen.activity

import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import callbacks.AnnouncementClickListener
import com.galbefen.Main
import com.galbefen.R
import contracts.AnnouncementPageListener
import listener.KeypadClickListener
import app.ui3.GlobalLayoutListener
import app.util2.UiHelper

class KeypadActivity : AppCompatActivity() {
    @JvmField
    val tag = "KeyPad"
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.keyboard_view)
        // 搜尋路線 key pad
        val keyboardLabel0 = findViewById<View>(R.id.keyboard_route_search_0_label) as TextView
        val keyboardLabel1 = findViewById<View>(R.id.keyboard_route_search_1_label) as TextView
        val keyboardLabel2 = findViewById<View>(R.id.keyboard_route_search_2_label) as TextView
        val keyboardLabel3 = findViewById<View>(R.id.keyboard_route_search_3_label) as TextView
        val keyboardLabel4 = findViewById<View>(R.id.keyboard_route_search_4_label) as TextView
        val keyboardLabel5 = findViewById<View>(R.id.keyboard_route_search_5_label) as TextView
        val keyboardLabel6 = findViewById<View>(R.id.keyboard_route_search_6_label) as TextView
        val keyboardLabel7 = findViewById<View>(R.id.keyboard_route_search_7_label) as TextView
        val keyboardLabel8 = findViewById<View>(R.id.keyboard_route_search_8_label) as TextView
        val keyboardLabel9 = findViewById<View>(R.id.keyboard_route_search_9_label) as TextView
        val keyboardView = findViewById<View>(R.id.keyboard_route_search_view) as LinearLayout
        val keyboardLetterView = findViewById<View>(R.id.keyboard_route_letter_content_view) as LinearLayout
        // The keypad view's left and right padding are taken as the margins subtracted from the
        // available width.
        val marginLeftPx: Int = keyboardView.paddingLeft
        val marginRightPx: Int = keyboardView.paddingRight
        val density = resources.displayMetrics.density
        val gapInDp = 5.0f
        val gapInPx = gapInDp * density
        // buttons are sized as if five fit in one row
        val len = 5
        // Four gaps of 5 dp separate five buttons, so at density 2.625 the spacing is 4 × 13.125 =
        // 52.5 px.
        val spacing = gapInPx * (len - 1)

        val items = arrayOf("A", "B", "E", "K", "N", "H")
        for (i in items.indices) {
            val initView = TextView(this)
            // Width is the remaining space divided by gapInDp (5) and then truncated. With
            // Main.counterU at 1080 and no padding, (1080 − 52.5) / 5 = 205.5, giving 205 px per
            // button.
            val paramsButton_addon = LinearLayout.LayoutParams(((Main.counterU - marginLeftPx - marginRightPx - spacing) / gapInDp).toInt(), LinearLayout.LayoutParams.MATCH_PARENT)
            val newView = LinearLayout(this)
            // Density is scaled before truncation, so at 2.625 the spacer is 13 px.
            val paramsNewView = LinearLayout.LayoutParams((density * 5).toInt(), LinearLayout.LayoutParams.MATCH_PARENT)
            initView.setLayoutParams(paramsButton_addon)
            initView.setGravity(Gravity.CENTER)
            initView.setText(items[i])
            initView.setTextSize(30.0f)
            initView.setTypeface(null, Typeface.BOLD)
            initView.setBackgroundResource(R.drawable.keypad_button)
            newView.setLayoutParams(paramsNewView)
            keyboardLetterView.addView(initView)
            // A spacer follows each letter except the last, so six letters get five spacers.
            if (i != items.lastIndex) keyboardLetterView.addView(newView)
        }
        findViewById<LinearLayout>(R.id.keyboard_route_speaker_view)!!.setOnClickListener(KeypadClickListener(this, 0))
        findViewById<TextView>(R.id.keyboard_route_search_cancel_label)!!.setOnClickListener(KeypadClickListener(this, 1))
        // The view has not been measured yet in onCreate, so this logs the height before any
        // layout pass. The listener registered below is called after each layout pass of the tree.
        val height = keyboardView.height
        UiHelper.logDebug("Keyboard Height =" + height)
        val keyboardView2 = findViewById<View>(R.id.keyboard_route_search_view) as LinearLayout
        keyboardView2.getViewTreeObserver().addOnGlobalLayoutListener(GlobalLayoutListener(4, this, keyboardView2))
    }

    /**
     * Registered as a field initializer so the launcher exists before the activity is started,
     * which registerForActivityResult requires.
     */
    @JvmField
    val resultLauncher: ActivityResultLauncher<Int> = registerForActivityResult(AnnouncementPageListener(), AnnouncementClickListener(2))
}
