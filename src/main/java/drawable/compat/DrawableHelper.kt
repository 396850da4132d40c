package drawable.compat

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import app.base.AppLogger
import exceptions.CredentialException
import app.graphics.DrawableLoader
import androidx.appcompat.view.ContextThemeWrapper

object DrawableHelper {
    @Volatile
    private var useNativeDrawables = true

    @JvmStatic
    fun subtractClassNameLength(value: Int, type: Class<*>): Int {
        return value - type.name.length
    }

    @JvmStatic
    fun logAndCreateException(
        source: String?,
        format: String?,
        args: Array<Any?>?,
        code: Long,
        detail: String?,
    ): CredentialException {
        AppLogger.error(source, format, args)
        return CredentialException(code, detail)
    }

    @JvmStatic
    fun rangeEquals(a: ByteArray, b: ByteArray, aOffset: Int, bOffset: Int, byteCount: Int): Boolean {
        for (i in 0 until byteCount) {
            if (a[i + aOffset] != b[i + bOffset]) {
                return false
            }
        }
        return true
    }

    @JvmStatic
    fun checkOffsetAndCount(size: Long, offset: Long, byteCount: Long) {
        if ((offset or byteCount) < 0L || offset > size || size - offset < byteCount) {
            throw ArrayIndexOutOfBoundsException("size=$size offset=$offset byteCount=$byteCount")
        }
    }

    @JvmStatic
    fun loadDrawable(
        context: Context,
        target: Context,
        id: Int,
        theme: Resources.Theme?,
    ): Drawable? {
        try {
            if (useNativeDrawables) {
                val wrapper =
                    if (theme != null) {
                        ContextThemeWrapper(target, theme)
                    } else {
                        target
                    }
                return DrawableLoader.load(wrapper, id)
            }
        } catch (e: NoClassDefFoundError) {
            useNativeDrawables = false
        } catch (e: IllegalStateException) {
            if (context.packageName == target.packageName) {
                throw e
            }
            // Drawables of another package are loaded by the framework
            return target.getDrawable(id)
        } catch (e: Resources.NotFoundException) {
        }
        val actualTheme = theme ?: target.theme
        return target.resources.getDrawable(id, actualTheme)
    }
}
