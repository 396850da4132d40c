/*
 * Handler callback that reapplies a fixed locale to an activity when a matching message arrives.
 */
package app.listeners2

import android.content.res.Configuration
import android.os.Handler
import android.os.Message

import androidx.fragment.app.FragmentActivity

import com.syvedor.crosseasylibrary.BleAdvertiseFragment

import java.util.Locale

class LocaleMessageHandler(
    val owner: BleAdvertiseFragment,
    val activity: FragmentActivity,
    val locale: Locale
) :
    Handler.Callback {
    /**
     * Применяет [locale] к [activity], если пришло сообщение 118 с [Configuration]
     */
    override fun handleMessage(message: Message): Boolean {
        // Other message codes or payloads pass through untouched.
        if (message.what == 118 && message.obj is Configuration) {
            BleAdvertiseFragment.applyAppLanguage(activity, locale)
        }
        // Returning false leaves the message unconsumed, so the Handler's own handleMessage still
        // runs afterwards.
        return false
    }
}
