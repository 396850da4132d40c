package app.player

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions
import org.json.JSONObject

/** Builds the video player's options: json starts as the player library's default options, and add puts one integer option in it. */
class PlayerOptionsBuilder {
    val json: JSONObject = JSONObject(IFramePlayerOptions.Builder().build().toString())

    fun add(value: Int, key: String) {
        json.put(key, value)
    }
}
