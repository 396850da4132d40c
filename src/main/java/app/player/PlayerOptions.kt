/*
 * Wraps a JSON object of player options and prints it as that JSON.
 */
package app.player

import org.json.JSONObject

class PlayerOptions(val playerOptions: JSONObject) {

    companion object {
        @JvmField
        val defaultOptions = PlayerOptions(PlayerOptionsBuilder().apply {
            add(1, "controls")
        }.json)

    }

    override fun toString(): String {
        return playerOptions.toString()
    }
}
