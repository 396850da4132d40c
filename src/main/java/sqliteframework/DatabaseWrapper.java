package sqliteframework;

import android.database.sqlite.SQLiteDatabase;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.framework.FrameworkSQLiteDatabase;

/** Wraps a platform database in the support library's framework wrapper. */
public final class DatabaseWrapper {
    private DatabaseWrapper() {
    }

    public static SupportSQLiteDatabase wrap(SQLiteDatabase db) {
        return new FrameworkSQLiteDatabase(db);
    }
}
