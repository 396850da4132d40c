package app.util

import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable

import app.startup.SessionSetupLambda
import app.startup.DeviceFingerprint

import com.galbefen.Main
import com.galbefen.R

import config.AppSettings
import config.ConfigHolder

import drawable.compat.BitMath
import drawable.compat.HashMixer

import java.nio.charset.Charset
import java.nio.charset.StandardCharsets

import kotlin.jvm.internal.Intrinsics

import n8.PlayerExtensions

import app.work.LengthMath

import numeric.ArrayHelper
import numeric.BitOps

object ParcelUtils {

    @JvmStatic
    fun readWidgetText(
        context: android.content.Context,
        appWidgetId: Int,
        prefKey: String
    ): String {
        val prefs = context.getSharedPreferences("com.galbefen.widget.NewAppWidget", 0)
        val prefValue = prefs.getString("appwidget_$appWidgetId$prefKey", null)
        return prefValue ?: context.getString(R.string.appwidget_text)
    }

    @JvmStatic
    fun supportsRequestBody(method: String): Boolean {
        return when (method) {
            "GET",
            "HEAD" -> false
            else -> true
        }
    }

    @JvmStatic
    fun saveWidgetText(
        context: android.content.Context,
        widgetText: String,
        prefKey: String,
        appWidgetId: Int
    ) {
        val prefs = context.getSharedPreferences("com.galbefen.widget.NewAppWidget", 0).edit()
        prefs.putString("appwidget_$appWidgetId$prefKey", widgetText)
        prefs.apply()
    }

    @JvmStatic
    fun initializeService(
        service: Main,
        prefs: AppSettings,
    ) {
        val config = ConfigHolder.instance
        if (config != null) {
            synchronized(DeviceFingerprint.lockTwo) {
                // checkNotNull, not checkNotNullParameter: the compiler's backend failed on the latter
                // here ("Label wasn't found"); both throw when the value is null.
                val serviceName = byteArrayOf()
                SessionSetupLambda.decode(serviceName, byteArrayOf())
                val charset: Charset = StandardCharsets.UTF_8
                Intrinsics.checkNotNull(service, String(serviceName, charset).intern())
                val prefsName = byteArrayOf()
                SessionSetupLambda.decode(prefsName, byteArrayOf())
                Intrinsics.checkNotNull(prefs, String(prefsName, charset).intern())
                val configName = byteArrayOf()
                SessionSetupLambda.decode(configName, byteArrayOf())
                Intrinsics.checkNotNull(config, String(configName, charset).intern())
                if (DeviceFingerprint.fallbackInstance == null) {
                    DeviceFingerprint.fallbackInstance = DeviceFingerprint(
                        service,
                        prefs,
                        config
                    )
                }
                if (DeviceFingerprint.fallbackInstance == null) {
                    val propertyName = byteArrayOf()
                    SessionSetupLambda.decode(propertyName, byteArrayOf())
                    Intrinsics.throwUninitializedPropertyAccessException(String(propertyName, charset).intern())
                }
            }
            return
        }
        // No config: decode the message bytes in place with the key, then fail with it
        val encoded = byteArrayOf()
        val key = byteArrayOf()
        var keyBytes: ByteArray? = null
        var remaining = 0
        var index = 0
        var tailCount = 0
        var state = 1180709023
        var data: ByteArray? = null
        while (true) {
            val low = (state and 0x1000000) * (state or 0x1000000) +
                    (state and -16777217) * (state.inv() and 0x1000000)
            val high = state ushr 8
            var flag = 1
            val rotated = BitMath.combine(high, low, 1, (-1 - high) or (-1 - low))
            val offset = (rotated xor 0xf3f8baed.toInt()) + (rotated and 0xf3f8baed.toInt()) * 2
            state = 1565752577
            when (offset - 814310662 - (offset and 0xcf769afa.toInt()) * 2) {
                -2000520841 -> {
                    val length = data!!.size
                    val tail = 0 - (0 - remaining)
                    val probe = keyBytes!![(length and tail.inv()) * 2 - (length xor tail)].toDouble()
                    if ((if (probe < Double.NaN) -1 else if (probe == Double.NaN) 0 else 1) <= -1) {
                        flag = 0
                    }
                    if (flag == 0) {
                        state = 1621215041
                    }
                    if (flag == 0) {
                        state = -1164716566
                    }
                    tailCount = remaining
                    continue
                }
                -870579640 -> {
                    val bytes = data!!
                    val keys = keyBytes!!
                    val top = index - 1 - (index or -4)
                    val keyTop = keys[top].toInt()
                    val keyByte3 = (keyTop and 0x1000000) * (keyTop or 0x1000000) +
                            (keyTop and -16777217) * (keyTop.inv() and 0x1000000)
                    val third = index + 3 + ((-1 - index) or -3)
                    val keyThird = keys[third].toInt() and 0xff
                    val keyByte2 = keyThird * (keyThird.inv() and 0x10000)
                    val keyHigh = ((keyByte3 or (keyByte2.inv() or 0xb46b5cf6.toInt())) -
                            ((keyByte2 and 0xb46b5cf6.toInt()) or keyByte3)).inv()
                    val second = HashMixer.mix(0xf821c5cc.toInt() and index, index, 1, 0xf821c5cd.toInt() and index)
                    val keySecond = keys[second].toInt() and 0xff
                    val keyByte1 = keySecond * (keySecond.inv() and 0x100)
                    val keyFirst = keys[index].toInt() and 0xff
                    val keyWord = ((keyByte1 + keyHigh - (keyByte1 and keyHigh)) and keyFirst.inv()) + keyFirst
                    val dataTop = bytes[top].toInt()
                    val dataByte3 = (dataTop and 0x1000000) * (dataTop or 0x1000000) +
                            (dataTop and -16777217) * (dataTop.inv() and 0x1000000)
                    val dataThird = bytes[third].toInt() and 0xff
                    val dataByte2 = dataThird * (dataThird.inv() and 0x10000)
                    val dataHigh = ((0xaf2f3113.toInt() or dataByte2.inv() or dataByte3) -
                            ((dataByte2 and 0xaf2f3113.toInt()) or dataByte3)).inv()
                    val dataSecond = bytes[second].toInt() and 0xff
                    val dataByte1 = dataSecond * (dataSecond.inv() and 0x100)
                    val dataUpper = BitMath.combine(dataByte1, dataHigh, 1, (-1 - dataByte1) or (-1 - dataHigh))
                    val dataWord = dataUpper - 1 - ((bytes[index].toInt() and 0xff).inv() or dataUpper)
                    val asDouble = keyWord.toDouble()
                    val shifted = keyWord shl
                            ((if (asDouble < Double.NaN) -1 else if (asDouble == Double.NaN) 0 else 1) ushr 31)
                    val keyStream = (shifted xor 0xe715d017.toInt()) + (shifted and 0xe715d017.toInt()) * 2
                    val decoded = keyStream + dataWord - (keyStream and dataWord) * 2
                    bytes[index] = decoded.toByte()
                    bytes[second] = (decoded ushr 8).toByte()
                    bytes[third] = (decoded ushr 16).toByte()
                    bytes[top] = (decoded ushr 24).toByte()
                    index = (index xor 4) + (index and 4) * 2
                    val length = bytes.size
                    val tail = LengthMath.tailLength(bytes.size)
                    val bound = (length and tail.inv()) * 2 - (length xor tail)
                    if (index < bound) {
                        state = 1910359311
                        continue
                    }
                    state = 1621215041
                    continue
                }
                -97532338 -> {
                    remaining = data!!.size % 4
                    val noTail = remaining < 1
                    if (noTail) {
                        state = 986083301
                    } else {
                        state = 1621215041
                    }
                    if (noTail) {
                        continue
                    }
                    state = -1138188205
                }
                298177592 -> {
                    val bytes = data!!
                    val keys = keyBytes!!
                    val length = bytes.size
                    val back = 0 - tailCount
                    val target = PlayerExtensions.blend((length and 2) or BitOps.merge(back, length), back * 3)
                    val current = keys[target].toInt()
                    val length1 = bytes.size
                    val forward = 0 - back
                    val spread = forward or length1
                    val source = keys[ArrayHelper.fold(forward, 2, spread, length1 xor forward xor spread)].toInt()
                    keys[target] = ((source xor current) + 2 * (source and current)).toByte()
                    continue
                }
                373627814 -> {
                    val charset: Charset = StandardCharsets.UTF_8
                    val message = String(encoded, charset).intern()
                    throw IllegalArgumentException(message)
                }
                975213712 -> {
                    val bytes = data!!
                    val keys = keyBytes!!
                    val length = bytes.size
                    val back = 0 - tailCount
                    val length1 = bytes.size
                    val notBack = back.inv()
                    val current = bytes[(length1 or back) - (notBack and 0xd8e528c6.toInt() and length1) +
                            ((back or 0xd8e528c6.toInt()) and length1)].toInt()
                    val length2 = bytes.size
                    val keyByte = keys[(notBack xor length2) + (length2 or back) * 2 + 1].toInt()
                    bytes[(length or back) * 2 - (length xor back)] =
                        ((keyByte - current) + 2 * (keyByte.inv() and current)).toByte()
                    remaining = tailCount.inv() + tailCount * 2
                    val last = tailCount < 2
                    if (last) {
                        state = 986083301
                    } else {
                        state = 1621215041
                    }
                    if (last) {
                        continue
                    }
                    state = -1138188205
                }
                1548321255 -> {
                    val length = encoded.size
                    val tail = 0 - (0 - encoded.size % 4)
                    if ((length and tail.inv()) - (length.inv() and tail) <= 0) {
                        state = 1621215041
                    } else {
                        state = 1910359311
                    }
                    data = encoded
                    index = 0
                    keyBytes = key
                    continue
                }
                else -> {
                    state = 1621215041
                    continue
                }
            }
        }
    }

    @JvmStatic
    fun writeBundle(dest: Parcel, field: Int, value: Bundle?) {
        if (value == null) return
        val opos = writeSizePlaceholder(dest, field)
        dest.writeBundle(value)
        endSizeHeader(dest, opos)
    }

    @JvmStatic
    fun writeByteArray(
        dest: Parcel,
        field: Int,
        value: ByteArray?
    ) {
        if (value == null) return
        val opos = writeSizePlaceholder(dest, field)
        dest.writeByteArray(value)
        endSizeHeader(dest, opos)
    }

    @JvmStatic
    fun writeBinder(dest: Parcel, field: Int, value: IBinder?) {
        if (value == null) return
        val opos = writeSizePlaceholder(dest, field)
        dest.writeStrongBinder(value)
        endSizeHeader(dest, opos)
    }

    @JvmStatic
    fun writeIntArray(dest: Parcel, field: Int, value: IntArray?) {
        if (value == null) return
        val opos = writeSizePlaceholder(dest, field)
        dest.writeIntArray(value)
        endSizeHeader(dest, opos)
    }

    @JvmStatic
    fun writeLong(dest: Parcel, field: Int, value: Long?) {
        if (value == null) return
        writeHeader(dest, field, 8)
        dest.writeLong(value)
    }

    @JvmStatic
    fun writeParcelable(
        dest: Parcel,
        field: Int,
        value: Parcelable?,
        flags: Int
    ) {
        if (value == null) return
        val opos = writeSizePlaceholder(dest, field)
        value.writeToParcel(dest, flags)
        endSizeHeader(dest, opos)
    }

    @JvmStatic
    fun writeString(dest: Parcel, field: Int, value: String?) {
        if (value == null) return
        val opos = writeSizePlaceholder(dest, field)
        dest.writeString(value)
        endSizeHeader(dest, opos)
    }

    @JvmStatic
    fun writeStringList(dest: Parcel, field: Int, value: List<String?>?) {
        if (value == null) return
        val opos = writeSizePlaceholder(dest, field)
        dest.writeStringList(value)
        endSizeHeader(dest, opos)
    }

    @JvmStatic
    fun writeParcelableArray(
        dest: Parcel,
        field: Int,
        value: Array<Parcelable?>?,
        flags: Int
    ) {
        if (value == null) return
        val opos = writeSizePlaceholder(dest, field)
        val n = value.size
        dest.writeInt(n)
        for (i in 0 until n) {
            val item = value[i]
            if (item == null) {
                dest.writeInt(0)
            } else {
                val sizePos = dest.dataPosition()
                dest.writeInt(1)
                val startPos = dest.dataPosition()
                item.writeToParcel(dest, flags)
                val endPos = dest.dataPosition()
                dest.setDataPosition(sizePos)
                dest.writeInt(endPos - startPos)
                dest.setDataPosition(endPos)
            }
        }
        endSizeHeader(dest, opos)
    }

    @JvmStatic
    fun writeParcelableList(
        dest: Parcel,
        field: Int,
        value: List<Parcelable?>?
    ) {
        if (value == null) return
        val opos = writeSizePlaceholder(dest, field)
        val n = value.size
        dest.writeInt(n)
        for (i in 0 until n) {
            val item = value.get(i)
            if (item == null) {
                dest.writeInt(0)
            } else {
                val sizePos = dest.dataPosition()
                dest.writeInt(1)
                val startPos = dest.dataPosition()
                item.writeToParcel(dest, 0)
                val endPos = dest.dataPosition()
                dest.setDataPosition(sizePos)
                dest.writeInt(endPos - startPos)
                dest.setDataPosition(endPos)
            }
        }
        endSizeHeader(dest, opos)
    }

    @JvmStatic
    fun writeSizePlaceholder(dest: Parcel, field: Int): Int {
        writeHeader(dest, field, -1)
        dest.writeInt(0)
        return dest.dataPosition()
    }

    @JvmStatic
    fun endSizeHeader(dest: Parcel, opos: Int) {
        val pos = dest.dataPosition()
        dest.setDataPosition(opos - 4)
        dest.writeInt(pos - opos)
        dest.setDataPosition(pos)
    }

    /**
     * Writes the record header
     */
    @JvmStatic
    fun writeHeader(parcel: Parcel, type: Int, size: Int) {
        val headerSize = (65535 and size) shl 16
        parcel.writeInt(headerSize or type)
    }
}
