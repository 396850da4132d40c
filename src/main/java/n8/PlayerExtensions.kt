package n8

import android.view.View
import com.galbefen.R
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import androidx.savedstate.SavedStateRegistryOwner

/**
 * Equals 1 - first - second, e.g. (2, 3) gives -4.
 */
fun negatedSumPlusOne(first: Int, second: Int): Int = 0 - first - second + 1

fun YouTubePlayer.cueVideo(isPlaying: Boolean, videoId: String, startSeconds: Float) {
    // The player's own calls post the command to its main thread: a playing player loads the
    // video, any other cues it.
    if (isPlaying) {
        loadVideo(videoId, startSeconds)
    } else {
        cueVideo(videoId, startSeconds)
    }
}

fun View.setSavedStateRegistryOwner(owner: SavedStateRegistryOwner?) {
    setTag(R.id.view_tree_saved_state_registry_owner, owner)
}

/**
 * Unpacks a byte position that numeric.ArrayHelper / BitOps packed above the two low bits (the
 * callers OR the length's bit 1 into those); the second argument is three times the tail.
 */
object PlayerExtensions {
    @JvmStatic
    fun merge(packed: Int, tailTimesThree: Int): Int = packed shr 2

    @JvmStatic
    fun mix(packed: Int, tailTimesThree: Int): Int = packed shr 2

    @JvmStatic
    fun blend(packed: Int, tailTimesThree: Int): Int = packed shr 2

    @JvmStatic
    fun scale(packed: Int, tailTimesThree: Int): Int = packed shr 2
}
