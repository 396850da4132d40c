/*
 * Reads a named device setting as a String, choosing the Settings table by kind: 0 is Global, 1 is
 * Secure and any other value is System.
 */
package device.scan

import android.provider.Settings
import util.hex.ResolverHolder

class SettingLookup(private val resolver: ResolverHolder, private val settingName: String, private val kind: Int): () -> String {
    override fun invoke(): String {
        when (kind) {
            0 -> {
                run {
                    // Each branch throws NullPointerException when the resolver is absent or the
                    // setting is unset, so a caller never receives null.
                    return Settings.Global.getString(resolver.contentResolver!!, settingName)!!
                }
            }
            1 -> {
                run {
                    return Settings.Secure.getString(resolver.contentResolver!!, settingName)!!
                }
            }
            else -> {
                run {
                    return Settings.System.getString(resolver.contentResolver!!, settingName)!!
                }
            }
        }
    }
}
