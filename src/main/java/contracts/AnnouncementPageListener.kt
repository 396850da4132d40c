package contracts

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.galbefen.MainActivity

/**
 * Opens the main screen on the page given by its index and reports whether that screen finished
 * with RESULT_OK.
 */
class AnnouncementPageListener : ActivityResultContract<Int, Boolean>() {
    override fun createIntent(context: Context, input: Int): Intent =
        Intent(context, MainActivity::class.java).putExtra("page", input)

    override fun parseResult(resultCode: Int, intent: Intent?): Boolean = resultCode == Activity.RESULT_OK
}
