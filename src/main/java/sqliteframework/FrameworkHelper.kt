package sqliteframework

import android.content.Context
import androidx.sqlite.db.SupportSQLiteOpenHelper

/** The settings of one support open helper, read when its platform helper is made. */
class FrameworkHelper(
    val context: Context,
    val name: String?,
    val callback: SupportSQLiteOpenHelper.Callback,
    val useNoBackupDirectory: Boolean,
    val allowDataLoss: Boolean
) {
    var writeAheadLogging = false
}
