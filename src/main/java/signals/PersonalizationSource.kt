package signals

import android.content.res.AssetManager
import android.content.res.Configuration
import android.media.RingtoneManager

/** What the device's personalisation signals read: the ringtones, the assets and the configuration. */
class PersonalizationSource(
    val ringtoneManager: RingtoneManager?,
    val assetManager: AssetManager?,
    val configuration: Configuration?
)
