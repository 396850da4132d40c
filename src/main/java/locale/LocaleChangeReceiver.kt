/*
 * Broadcast receiver that, for any intent it receives, applies the stored locale through
 * BleAdvertiseFragment.applyAppLanguage using the receiving context.
 */
package locale

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.syvedor.crosseasylibrary.BleAdvertiseFragment
import java.util.Locale

class LocaleChangeReceiver(val fragment: BleAdvertiseFragment, val locale: Locale) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        BleAdvertiseFragment.applyAppLanguage(context, locale)
    }
}
