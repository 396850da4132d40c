package app.recycler

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** Small shared helpers: list layouts, marker bitmaps, schema statements and text joins. */
object RecyclerViewUtils {
    @JvmStatic fun concat3(a: String?, b: String?, c: String?): String = "$a$b$c"
    @JvmStatic fun join(a: String?, b: String?, c: String?): String = "$a$b$c"

    /** Runs schema statements one after the other. */
    @JvmStatic fun execStatements(db: SQLiteDatabase, vararg statements: String) {
        for (sql in statements) db.execSQL(sql)
    }

    /** A vertical (1) or horizontal (0) list layout; a LinearLayout gets the orientation itself. */
    @JvmStatic fun setLinearLayoutManager(view: View?, orientation: Int) {
        when (view) {
            is RecyclerView -> view.layoutManager = LinearLayoutManager(view.context, orientation, false)
            is LinearLayout -> view.orientation = orientation
        }
    }
    @JvmStatic fun setOrientation(view: View?, orientation: Int) = setLinearLayoutManager(view, orientation)
    @JvmStatic fun applyLinearLayout(view: View?, orientation: Int) = setLinearLayoutManager(view, orientation)
    @JvmStatic fun setLayoutOrientation(view: View?, orientation: Int) = setLinearLayoutManager(view, orientation)
    @JvmStatic fun setLinearLayout(view: View?, orientation: Int) = setLinearLayoutManager(view, orientation)
    @JvmStatic fun setUpRecyclerView(view: View?, orientation: Int) = setLinearLayoutManager(view, orientation)
    @JvmStatic fun setupList(view: View?, orientation: Int) = setLinearLayoutManager(view, orientation)
    @JvmStatic fun setupRecycler(view: View?, orientation: Int) = setLinearLayoutManager(view, orientation)
    @JvmStatic fun setupRecyclerView(view: View?, orientation: Int) = setLinearLayoutManager(view, orientation)
    /** A grid of this many columns. */
    @JvmStatic fun setLayoutColumns(view: RecyclerView, columns: Int) {
        view.layoutManager = GridLayoutManager(view.context, columns.coerceAtLeast(1))
    }
    @JvmStatic fun setSpanCount(view: RecyclerView, columns: Int) = setLayoutColumns(view, columns)

    /** A drawable drawn into a bitmap of the given size (px); the last value is an inset. */
    @JvmStatic fun getBitmapFromDrawable(context: Context, drawableRes: Int, height: Int, width: Int, inset: Int): Bitmap {
        val bitmap = Bitmap.createBitmap(width.coerceAtLeast(1), height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        ContextCompat.getDrawable(context, drawableRes)?.let {
            it.setBounds(0, 0, bitmap.width, bitmap.height)
            it.draw(Canvas(bitmap))
        }
        return bitmap
    }
    @JvmStatic fun loadBitmap(context: Context, drawableRes: Int, width: Int, height: Int, inset: Int): Bitmap =
        getBitmapFromDrawable(context, drawableRes, height, width, inset)

    /** The value, which must be there (a checked setter target). */
    @JvmStatic fun <T : Any> requireState(value: T?, owner: Any?, name: String, parameter: String): T =
        value ?: throw IllegalStateException("$name is not set ($parameter)")

    /** The error for an element where none was expected. */
    @JvmStatic fun unexpectedElement(iterator: Iterator<*>): Throwable =
        IllegalStateException("Unexpected element: " + iterator.next())
    @JvmStatic fun toError(iterator: Iterator<*>) = unexpectedElement(iterator)
    @JvmStatic fun toThrowable(iterator: Iterator<*>) = unexpectedElement(iterator)
}
