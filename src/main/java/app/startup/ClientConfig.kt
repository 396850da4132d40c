package app.startup

import config.ConfigHolder
import java.util.UUID

/**
 * The security session's client: [clientId], made once per install and kept in [source], and the
 * mode ([options]) the start-up work runs in (ConfigHolder.instance, BACKGROUND while none is set).
 */
class ClientConfig(source: ConfigSource) {
    val clientId: String
    val options: ConfigHolder = ConfigHolder.instance ?: ConfigHolder.BACKGROUND

    init {
        val prefs = source.preferences
        clientId = prefs.getString("client_id", null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString("client_id", it).apply() }
    }
}
