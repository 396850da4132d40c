package callbacks

import android.util.Log
import android.view.View
import androidx.activity.result.ActivityResultCallback
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

/**
 * Kind 2: whether the page the keypad opened (through the main screen) finished with RESULT_OK,
 * logged. Kind 3:
 * edge-to-edge padding of the indoor map page's root (API 35+), by the system bars on every side.
 */
class AnnouncementClickListener(private val kind: Int) : ActivityResultCallback<Boolean>, OnApplyWindowInsetsListener {
    override fun onActivityResult(result: Boolean) {
        Log.d("KeyPad", "[$kind] page result ok: $result")
    }

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout())
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom)
        return WindowInsetsCompat.CONSUMED
    }
}
