package com.galbefen

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.TouchDelegate
import android.view.View
import androidx.core.content.ContextCompat
import app.util2.UiHelper
import java.io.File

/** The shared helpers under the names the older activities and services use. */
object AppUtils {
    /** The app's files folder, with a trailing slash (adverts are kept under "adv/"). */
    @JvmField var storagePath = ""

    @JvmStatic fun log(message: Any?) = UiHelper.logDebug(message)
    @JvmStatic fun log(tag: String, message: String) = UiHelper.logDebug("[$tag] $message")
    @JvmStatic fun logDebug(message: Any?) = UiHelper.logDebug(message)
    @JvmStatic fun logDebug(tag: String, message: String) = log(tag, message)
    @JvmStatic fun logScreen(screen: String) = UiHelper.recordAction("SCREEN&name=$screen")

    @JvmStatic fun storeValue(context: Context?, key: String, value: String?) = UiHelper.setSharedPreferencesString(context, key, value)
    @JvmStatic fun savePreference(context: Context?, key: String, value: String?) = UiHelper.setSharedPreferencesString(context, key, value)
    @JvmStatic fun setSharedPreferencesString(context: Context?, key: String, value: Any?) = UiHelper.setSharedPreferencesString(context, key, value)
    @JvmStatic fun getStoredValue(context: Context?, key: String, defaultValue: String?) = UiHelper.getSharedPreferencesStr2(context, key, defaultValue)
    @JvmStatic fun getPreference(context: Context?, key: String, defaultValue: String?) = UiHelper.getSharedPreferencesStr2(context, key, defaultValue)
    @JvmStatic fun getSharedPreferencesStr2(context: Context?, key: String, defaultValue: String?) = UiHelper.getSharedPreferencesStr2(context, key, defaultValue)
    @JvmStatic fun getSharedPreferencesBoolean(context: Context?, key: String, defaultValue: Boolean) = UiHelper.getSharedPreferencesBoolean(context, key, defaultValue)
    @JvmStatic fun sendPushToken(context: Context) = UiHelper.enableToken(context, null)

    @JvmStatic fun initActivity(activity: Activity) {
        UiHelper.initActivity(activity)
        if (storagePath.isEmpty()) storagePath = activity.filesDir.path + "/"
    }
    /** The font size setting applies to the activity's texts. */
    @JvmStatic fun applyFontScale(activity: Activity) {
        val config = activity.resources.configuration
        config.fontScale = Main.fontScale
        @Suppress("DEPRECATION") activity.resources.updateConfiguration(config, activity.resources.displayMetrics)
    }
    @JvmStatic fun applyLocale(context: Context, language: String?) = UiHelper.applyLocale(context, language)

    @JvmStatic fun getColorResource(context: Context?, id: Int) = UiHelper.getColorResource(context, id)
    @JvmStatic fun applyTextStyleDefaults(view: View?, sizeRes: Int, color: Int, context: Context, colorName: Any?, weight: Any?, flags: Any?) =
        UiHelper.applyTextStyle(view, sizeRes, color, context, colorName, weight, flags)
    @JvmStatic fun applyBackgroundStyleOrDefault(view: View?, fill: Int, stroke: Int, strokeWidth: Int, context: Context, colorName: Any?, flags: Any?) =
        UiHelper.applyBackgroundStyleOrDefault(view, fill, stroke, strokeWidth, context, colorName, flags)
    @JvmStatic fun styleText(view: View?, sizeRes: Int, color: Int, context: Context) = UiHelper.applyTextStyle(view, sizeRes, color, context)
    @JvmStatic fun styleBackground(view: View?, fill: Int, stroke: Int, strokeWidth: Int, context: Context) =
        UiHelper.applyBackgroundStyleOrDefault(view, fill, stroke, strokeWidth, context)
    /** A rounded button of a fill and a stroke colour. */
    @JvmStatic fun styleButton(view: View?, fill: Int, stroke: Int, strokeWidth: Int) {
        view?.background = GradientDrawable().apply { setColor(fill); cornerRadius = 4 * Main.displayScale; setStroke(strokeWidth, stroke) }
    }
    /** A drawable tinted by a colour (-1 leaves it as it is). */
    @JvmStatic fun getDrawable(context: Context, drawableRes: Int, color: Int): Drawable? =
        ContextCompat.getDrawable(context, drawableRes)?.mutate()?.also { if (color != -1) it.setTint(color) }
    @JvmStatic fun tintDrawable(context: Context, drawableRes: Int, color: Int) = getDrawable(context, drawableRes, color)
    /** Makes a small button easier to hit: its touch area grows by the extra pixels on each side. */
    @JvmStatic fun expandTouchArea(parent: View, child: View, extra: Int) {
        parent.post {
            val r = Rect()
            child.getHitRect(r)
            r.inset(-extra, -extra)
            parent.touchDelegate = TouchDelegate(r, child)
        }
    }

    @JvmStatic fun fileExists(path: String): Boolean = File(storagePath + path).exists()
    @JvmStatic fun loadBitmap(path: String): Bitmap? = BitmapFactory.decodeFile(path)
    /** The name an image url is kept under. */
    @JvmStatic fun toLocalFileName(url: String?): String = (url ?: "").substringAfterLast('/').substringBefore('?')
    /** Undoes the simple byte mask (XOR with the key) of bundled data, in place. */
    @JvmStatic fun decode(data: ByteArray, key: ByteArray): ByteArray {
        if (key.isNotEmpty()) for (i in data.indices) data[i] = (data[i].toInt() xor key[i % key.size].toInt()).toByte()
        return data
    }
    /** How many places of a kind are on the home screen. */
    @JvmStatic fun levelOf(type: String): Int = UiHelper.countHomeBookmarks(type)
    @JvmStatic fun weatherIcon(code: Int): Int = UiHelper.getWeatherIcon(code)
}
