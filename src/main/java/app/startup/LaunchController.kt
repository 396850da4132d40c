package app.startup

import com.galbefen.Main
import drawable.compat.BitMath
import engine.AnnouncementViewBinding
import engine.EngineTask
import numeric.ArrayHelper
import n8.PlayerExtensions
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import java.nio.charset.StandardCharsets

class LaunchController(context: AppConfig, val settings: Settings2) : BatchRecorder(context) {

    var deadlineMillis = 0L

    var engine: AnnouncementViewBinding? = null

    var elapsedMillis = 0L

    companion object {

        init {
            val bytes = byteArrayOf()
            decodeBytesAlt(bytes, byteArrayOf())
            val charset = StandardCharsets.UTF_8
            String(bytes, charset).intern()
        }

        /**
         * Decodes [bytes] in place in blocks of four, using [secret] as key; [secret] is modified as well.
         */
        @JvmStatic
        fun decodeBytes(bytes: ByteArray, secret: ByteArray) {
            val source = bytes
            lateinit var keys: ByteArray
            var tail = 0
            var offset = 0
            var remainder = 0
            var state = -894652659
            lateinit var words: ByteArray
            while (true) {
                val highBit = (state and 0x1000000) * (state or 0x1000000) + (state and -0x1000001) * (state.inv() and 0x1000000)
                val shifted = state ushr 8
                val merged = shifted + highBit - (shifted and highBit)
                val salted = (merged xor 0x56e7650f) + (merged and 0x56e7650f) * 2
                var hasWords = 1
                var emptyState = 145880015
                state = 1298988808
                when (salted - 1434379843 + (salted.inv() and 0x557ee643) * 2) {
                    -1970406716 -> {
                        val size = words.size
                        val negTail = 0 - tail
                        val notNegTail = negTail.inv()
                        val keyPos = (size or negTail) - (0x23ed3929 and notNegTail and size) + ((negTail or 0x23ed3929) and size)
                        val keyByte = keys[keyPos]
                        val sizeAgain = words.size
                        val nextKeyByte = keys[(sizeAgain xor notNegTail) + (negTail or sizeAgain) * 2 + 1]
                        val negKeyByte = 0 - keyByte
                        keys[keyPos] = ((2 * (nextKeyByte.toInt() and negKeyByte.inv()).toByte()).toByte() - (nextKeyByte.toInt() xor negKeyByte).toByte()).toByte()
                        state = -34715366
                        continue
                    }
                    -1882653318 -> {
                        val hiPos = offset - 1 - (offset or -4)
                        val keyHi = keys[hiPos].toInt()
                        val keyHiBits = (keyHi and 0x1000000) * (keyHi or 0x1000000) + (keyHi and -0x1000001) * (keyHi.inv() and 0x1000000)
                        val midPos = offset + 3 + ((-1 - offset) or -3)
                        val keyMid = keys[midPos].toInt() and 0xff
                        val keyMidBits = keyMid * (keyMid.inv() and 0x10000)
                        val keyUpper = ((0x45bca602 or keyMidBits.inv() or keyHiBits) - ((keyMidBits and 0x45bca602) or keyHiBits)).inv()
                        val lowPos = BitMath.combine(0x29123d34 and offset, offset, 1, 0x29123d35 and offset)
                        val keyLow = keys[lowPos].toInt() and 0xff
                        val keyPartial = (keyUpper.inv() and keyLow * (keyLow.inv() and 0x100)) + keyUpper
                        val keyWord = keyPartial - 1 - ((keys[offset].toInt() and 0xff).inv() or keyPartial)
                        val dataHi = words[hiPos].toInt()
                        val dataHiBits = (dataHi and 0x1000000) * (dataHi or 0x1000000) + (-0x1000001 and dataHi) * (dataHi.inv() and 0x1000000)
                        val dataMid = words[midPos].toInt() and 0xff
                        val dataMidBits = dataMid * (dataMid.inv() and 0x10000)
                        val dataUpper = ((dataHiBits or (dataMidBits.inv() or -0x1a909f79)) - ((dataMidBits and -0x1a909f79) or dataHiBits)).inv()
                        val dataLow = words[lowPos].toInt() and 0xff
                        val dataLowBits = dataLow * (dataLow.inv() and 0x100)
                        val dataFirst = words[offset].toInt() and 0xff
                        val dataWord = ((dataLowBits + dataUpper - (dataLowBits and dataUpper)) and dataFirst.inv()) + dataFirst
                        val keyAsDouble = keyWord.toDouble()
                        val shiftedKey = keyWord shl ((if (keyAsDouble < Double.NaN) -1 else if (keyAsDouble == Double.NaN) 0 else 1) ushr 31)
                        val mixedWord = shiftedKey + dataWord - (shiftedKey and dataWord) * 2
                        val decoded = 659933421 - ((mixedWord and 2) or (-1983400303 - mixedWord))
                        words[offset] = decoded.toByte()
                        words[lowPos] = (decoded ushr 8).toByte()
                        words[midPos] = (decoded ushr 16).toByte()
                        words[hiPos] = (decoded ushr 24).toByte()
                        offset = (offset xor 4) + (offset and 4) * 2
                        val size = words.size
                        val negRemainder = 0 - words.size % 4
                        val position = offset.toLong()
                        val limit = ((size xor negRemainder) + (size and negRemainder) * 2).toLong()
                        val more = 1 and (position.compareTo(limit) ushr 31)
                        if (more != 0) state = 196573321 else state = 145880015
                        if (more != 0) state = -826922365
                        continue
                    }
                    -625567707 -> return
                    172635213 -> {
                        val size = words.size
                        val negRemainder = 0 - remainder
                        val pad = keys[(size xor negRemainder) + (size and negRemainder) * 2].toDouble()
                        if ((if (pad < Double.NaN) -1 else if (pad == Double.NaN) 0 else 1) <= -1) state = 196573321 else state = -34715366
                        tail = remainder
                        continue
                    }
                    614184219 -> {
                        val size = words.size
                        val negTail = 0 - tail
                        val target = ArrayHelper.add(negTail, size)
                        val sizeAgain = words.size
                        val dataByte = words[(sizeAgain xor negTail) + (sizeAgain and negTail) * 2]
                        val sizeThird = words.size
                        val posTail = 0 - negTail
                        val keyByte = keys[(posTail.inv() and sizeThird) * 2 - (sizeThird xor posTail)]
                        words[PlayerExtensions.merge((size and 2) or target, negTail * 3)] =
                            ((keyByte + dataByte).toByte() - (2 * (keyByte.toInt() and dataByte.toInt()).toByte()).toByte()).toByte()
                        remainder = (-0x1425afff or tail) + (0x1425affe or tail)
                        val index = tail.toLong()
                        val bound = 2L
                        val finished = (index.compareTo(bound) ushr 31) and 1
                        if (finished != 0) state = 196573321
                        if (finished == 0) continue
                    }
                    835516413 -> {
                        val size = bytes.size
                        val padding = 0 - (0 - bytes.size % 4)
                        if ((size xor padding) - (size.inv() and padding) * 2 <= 0) hasWords = 0
                        if (hasWords != 0) emptyState = 196573321
                        if (hasWords != 0) state = -826922365 else state = emptyState
                        keys = secret
                        words = source
                        offset = 0
                        continue
                    }
                    1888416065 -> {
                        remainder = words.size % 4
                        val rest = remainder.toLong()
                        val bound = 1L
                        val noRest = (rest.compareTo(bound) ushr 31) and 1
                        if (noRest != 0) state = 196573321
                        if (noRest == 0) continue
                    }
                    else -> {
                        state = 196573321
                        continue
                    }
                }
                state = -518432968
            }
        }

        /**
         * Decodes [bytes] in place in blocks of four, using [secret] as key; [secret] is modified as well.
         */
        @JvmStatic
        fun decodeBytesAlt(bytes: ByteArray, secret: ByteArray) {
            val source = bytes
            lateinit var keys: ByteArray
            var tail = 0
            var offset = 0
            var remainder = 0
            var state = -894652659
            lateinit var words: ByteArray
            while (true) {
                val highBit = (state and 0x1000000) * (state or 0x1000000) + (state and -0x1000001) * (state.inv() and 0x1000000)
                val shifted = state ushr 8
                val merged = shifted + highBit - (shifted and highBit)
                val salted = (merged xor 0x56e7650f) + (merged and 0x56e7650f) * 2
                var hasWords = 1
                var emptyState = 145880015
                state = 1298988808
                when (salted - 1434379843 + (salted.inv() and 0x557ee643) * 2) {
                    -1970406716 -> {
                        val size = words.size
                        val negTail = 0 - tail
                        val notNegTail = negTail.inv()
                        val keyPos = (size or negTail) - (0x23ed3929 and notNegTail and size) + ((negTail or 0x23ed3929) and size)
                        val keyByte = keys[keyPos]
                        val sizeAgain = words.size
                        val nextKeyByte = keys[(sizeAgain xor notNegTail) + (negTail or sizeAgain) * 2 + 1]
                        val negKeyByte = 0 - keyByte
                        keys[keyPos] = ((2 * (nextKeyByte.toInt() and negKeyByte.inv()).toByte()).toByte() - (nextKeyByte.toInt() xor negKeyByte).toByte()).toByte()
                        state = -34715366
                        continue
                    }
                    -1882653318 -> {
                        val hiPos = offset - 1 - (offset or -4)
                        val keyHi = keys[hiPos].toInt()
                        val keyHiBits = (keyHi and 0x1000000) * (keyHi or 0x1000000) + (keyHi and -0x1000001) * (keyHi.inv() and 0x1000000)
                        val midPos = offset + 3 + ((-1 - offset) or -3)
                        val keyMid = keys[midPos].toInt() and 0xff
                        val keyMidBits = keyMid * (keyMid.inv() and 0x10000)
                        val keyUpper = ((0x45bca602 or keyMidBits.inv() or keyHiBits) - ((keyMidBits and 0x45bca602) or keyHiBits)).inv()
                        val lowPos = BitMath.combine(0x29123d34 and offset, offset, 1, 0x29123d35 and offset)
                        val keyLow = keys[lowPos].toInt() and 0xff
                        val keyPartial = (keyUpper.inv() and keyLow * (keyLow.inv() and 0x100)) + keyUpper
                        val keyWord = keyPartial - 1 - ((keys[offset].toInt() and 0xff).inv() or keyPartial)
                        val dataHi = words[hiPos].toInt()
                        val dataHiBits = (dataHi and 0x1000000) * (dataHi or 0x1000000) + (-0x1000001 and dataHi) * (dataHi.inv() and 0x1000000)
                        val dataMid = words[midPos].toInt() and 0xff
                        val dataMidBits = dataMid * (dataMid.inv() and 0x10000)
                        val dataUpper = ((dataHiBits or (dataMidBits.inv() or -0x1a909f79)) - ((dataMidBits and -0x1a909f79) or dataHiBits)).inv()
                        val dataLow = words[lowPos].toInt() and 0xff
                        val dataLowBits = dataLow * (dataLow.inv() and 0x100)
                        val dataFirst = words[offset].toInt() and 0xff
                        val dataWord = ((dataLowBits + dataUpper - (dataLowBits and dataUpper)) and dataFirst.inv()) + dataFirst
                        val keyAsDouble = keyWord.toDouble()
                        val shiftedKey = keyWord shl ((if (keyAsDouble < Double.NaN) -1 else if (keyAsDouble == Double.NaN) 0 else 1) ushr 31)
                        val mixedWord = shiftedKey + dataWord - (shiftedKey and dataWord) * 2
                        val decoded = 659933421 - ((mixedWord and 2) or (-1983400303 - mixedWord))
                        words[offset] = decoded.toByte()
                        words[lowPos] = (decoded ushr 8).toByte()
                        words[midPos] = (decoded ushr 16).toByte()
                        words[hiPos] = (decoded ushr 24).toByte()
                        offset = (offset xor 4) + (offset and 4) * 2
                        val size = words.size
                        val negRemainder = 0 - words.size % 4
                        val position = offset.toLong()
                        val limit = ((size xor negRemainder) + (size and negRemainder) * 2).toLong()
                        val more = 1 and (position.compareTo(limit) ushr 31)
                        if (more != 0) state = 196573321 else state = 145880015
                        if (more != 0) state = -826922365
                        continue
                    }
                    -625567707 -> return
                    172635213 -> {
                        val size = words.size
                        val negRemainder = 0 - remainder
                        val pad = keys[(size xor negRemainder) + (size and negRemainder) * 2].toDouble()
                        if ((if (pad < Double.NaN) -1 else if (pad == Double.NaN) 0 else 1) <= -1) state = 196573321 else state = -34715366
                        tail = remainder
                        continue
                    }
                    614184219 -> {
                        val size = words.size
                        val negTail = 0 - tail
                        val target = ArrayHelper.add(negTail, size)
                        val sizeAgain = words.size
                        val dataByte = words[(sizeAgain xor negTail) + (sizeAgain and negTail) * 2]
                        val sizeThird = words.size
                        val posTail = 0 - negTail
                        val keyByte = keys[(posTail.inv() and sizeThird) * 2 - (sizeThird xor posTail)]
                        words[PlayerExtensions.merge((size and 2) or target, negTail * 3)] =
                            ((keyByte + dataByte).toByte() - (2 * (keyByte.toInt() and dataByte.toInt()).toByte()).toByte()).toByte()
                        remainder = (-0x1425afff or tail) + (0x1425affe or tail)
                        val index = tail.toLong()
                        val bound = 2L
                        val finished = (index.compareTo(bound) ushr 31) and 1
                        if (finished != 0) state = 196573321
                        if (finished == 0) continue
                    }
                    835516413 -> {
                        val size = bytes.size
                        val padding = 0 - (0 - bytes.size % 4)
                        if ((size xor padding) - (size.inv() and padding) * 2 <= 0) hasWords = 0
                        if (hasWords != 0) emptyState = 196573321
                        if (hasWords != 0) state = -826922365 else state = emptyState
                        keys = secret
                        words = source
                        offset = 0
                        continue
                    }
                    1888416065 -> {
                        remainder = words.size % 4
                        val rest = remainder.toLong()
                        val bound = 1L
                        val noRest = (rest.compareTo(bound) ushr 31) and 1
                        if (noRest != 0) state = 196573321
                        if (noRest == 0) continue
                    }
                    else -> {
                        state = 196573321
                        continue
                    }
                }
                state = -518432968
            }
        }
    }

    override fun start(activity: Main) {
        synchronized(this) {
            if (engine == null) {
                try {
                    val binding = AnnouncementViewBinding(0)
                    engine = binding
                    (binding.scope as CoroutineScope).launch(CoroutineExceptionHandler { _, _ -> }, CoroutineStart.DEFAULT, EngineTask(binding, null))
                } catch (e: Exception) {
                    // starting the engine is best-effort
                }
            }
            handleResponse(BatchRecorder.runTimedCall(SecurityCheckTask(this, activity, 1)))
        }
    }

    fun handleResponse(response: Result2) {
        val store = settings
        val level = Defaults.level
        val charset = StandardCharsets.UTF_8
        val eventBytes = byteArrayOf()
        decodeBytesAlt(eventBytes, byteArrayOf())
        recordResult(String(eventBytes, charset).intern(), response)
        if (response.hasError()) {
            val flagBytes = byteArrayOf()
            decodeBytesAlt(flagBytes, byteArrayOf())
            val flagName = String(flagBytes, charset).intern()
            markFailed(flagName)
        }
        if (!response.succeeded) {
            val keyBytes = byteArrayOf()
            decodeBytesAlt(keyBytes, byteArrayOf())
            store.put(String(keyBytes, charset).intern(), null)
        }
    }

}
