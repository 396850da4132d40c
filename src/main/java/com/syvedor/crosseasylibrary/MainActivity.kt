package com.syvedor.crosseasylibrary

import android.os.Bundle
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity
import com.galbefen.R

class MainActivity : FragmentActivity() {

    /**
     * On create for Activity.
     * @param savedInstanceState the Bundle for saved instance data, if it exists. Otherwise null.
     * @see FragmentActivity.onCreate
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Prevent screen from going to sleep
        window.setFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )
        // Set the content view in the activity
        setContentView(R.layout.activity_main)


        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.scanner_fragment_container, BleAdvertiseFragment())
        transaction.commit()
    }
}
