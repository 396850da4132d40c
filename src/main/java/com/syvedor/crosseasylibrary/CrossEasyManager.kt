package com.syvedor.crosseasylibrary

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import androidx.annotation.Keep
import androidx.fragment.app.FragmentActivity

class CrossEasyManager(context: Context) {
    // mContext is immutable and final and is only updated on object
    // init.
    private val mContext: Context
    var g_iLanguage = 0
    private var mBluetoothAdapter: BluetoothAdapter? = null

    @Keep
    fun StartService(parent: FragmentActivity, iFragmentId: Int, iLanguage: Int) {
        g_iLanguage = iLanguage
        parent.supportFragmentManager.beginTransaction().apply {
            replace(iFragmentId, BleAdvertiseFragment())
        }.commit()
    }

    /*Connect main activity to CrossEasy Activity*/
    @Keep
    fun StartService(parent: Activity, iLanguage: Int) {
        g_iLanguage = iLanguage
        parent.startActivity(Intent(parent, MainActivity::class.java), null)
    }

    /**
     * Default public constructor
     * @param context the Context (must not be nullable) for this object.
     */
    init {
        mContext = context.applicationContext
    }

    companion object {
        private const val TAG = "CrossEasyManager"
        private const val LOCATE_REQUEST_CODE = 1
        @Volatile
        private var sInstance: CrossEasyManager? = null
        private val SINGLETON_LOCK = Any()

        /**
         * Get an instance of the singleton for the application defined by the context parameter.
         * - If the instance doesn't exist, it is created.
         * - If an object already exists, it is returned.
         * @param context the application context.
         * @return the CrossEasyManager instance.
         */
        @Keep
        @JvmStatic
        fun getInstanceForApplication(context: Context): CrossEasyManager {
            sInstance?.let { return it }
            synchronized(SINGLETON_LOCK) {
                return sInstance ?: CrossEasyManager(context).also { sInstance = it }
            }
        }

        /** The instance made by getInstanceForApplication, or null before that. */
        @JvmStatic
        fun getInstance(): CrossEasyManager? = sInstance
    }
}
