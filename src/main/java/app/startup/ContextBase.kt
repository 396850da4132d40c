package app.startup

import drawable.compat.BitMath
import drawable.compat.HashMixer
import n8.PlayerExtensions
import numeric.ArrayHelper
import numeric.BitOps

abstract class ContextBase(
    base: AppConfig,
    val settings: Settings2
) : BatchRecorder(guard(base)) {

    companion object {
        init {
            val bytes = byteArrayOf()
            mixBytes2(bytes, byteArrayOf())
            String(bytes, Charsets.UTF_8).intern()
        }

        private fun guard(base: AppConfig): AppConfig {
            mixBytes2(byteArrayOf(), byteArrayOf())
            mixBytes2(byteArrayOf(), byteArrayOf())
            return base
        }

        // Flattened state machine that rewrites the contents of both arrays in place.
        @JvmStatic
        fun mixBytes2(a: ByteArray, b: ByteArray) {
            var key: ByteArray? = null
            var offset = 0
            var position = 0
            var remainder = 0
            var state = 1516727821
            var target: ByteArray? = null
            while (true) {
                val masked = (state and 0x1000000) * (state or 0x1000000) +
                    (state and 0xfeffffff.toInt()) * (state.inv() and 0x1000000)
                val shifted = state ushr 8
                val mixed = HashMixer.mix(0x26cc2060 and masked.inv() and shifted, shifted, masked, (masked or 0x26cc2060) and shifted)
                val sum = (mixed xor 0x264c5215) + (mixed and 0x264c5215) * 2
                var flag = 1
                state = -365117735
                when ((sum.inv() + (sum or 1) * 2) xor 0x3962f1ef) {
                    -1896910703 -> {
                        val length = target!!.size
                        val negOffset = 0 - offset
                        val index = (length xor negOffset) + (length and negOffset) * 2
                        val current = key!![index]
                        val length1 = target.size
                        val back = 0 - negOffset
                        val joined = back or length1
                        val other = key[ArrayHelper.fold(back, 2, joined, length1 xor back xor joined)]
                        val orByte = (other.toInt() or current.toInt()).toByte()
                        val xorByte = (other.toInt() xor current.toInt()).toByte()
                        key[index] = ((2 * orByte).toByte() - xorByte).toByte()
                        state = -746753280
                        continue
                    }

                    -1725904394 -> {
                        remainder = target!!.size % 4
                        val current = remainder.toLong()
                        val limit = 1L
                        if ((current.compareTo(limit) ushr 31 and 1) != 0) {
                            state = -458924450
                            continue
                        }
                    }

                    -1399959314 -> {
                        val top = HashMixer.mix(0xb82b9fa4.toInt() and position, position, 3, 0xb82b9fa7.toInt() and position)
                        val keyTop = key!![top].toInt()
                        val keyHigh = (keyTop and 0x1000000) * (keyTop or 0x1000000) +
                            (keyTop and 0xfeffffff.toInt()) * (keyTop.inv() and 0x1000000)
                        val before = position - 1
                        val second = before - (position or 0xfffffffd.toInt())
                        val keySecond = key[second].toInt() and 0xff
                        val keySecondShifted = keySecond * (keySecond.inv() and 0x10000)
                        val keyUpper = BitMath.combine(keySecondShifted, keyHigh, 1, (-1 - keySecondShifted) or (-1 - keyHigh))
                        val third = before - (position or 0xfffffffe.toInt())
                        val keyThird = key[third].toInt() and 0xff
                        val keyThirdShifted = keyThird * (keyThird.inv() and 0x100)
                        val keyPartial = keyThirdShifted - 1 - (keyUpper.inv() or keyThirdShifted)
                        val keyLast = key[position].toInt() and 0xff
                        val keyWord = BitMath.combine(keyPartial, keyLast, 1, (-1 - keyPartial) or (-1 - keyLast))
                        val dataTop = target!![top].toInt()
                        val dataHigh = (0x1000000 and dataTop) * (dataTop or 0x1000000) +
                            (0xfeffffff.toInt() and dataTop) * (dataTop.inv() and 0x1000000)
                        val dataSecond = target[second].toInt() and 0xff
                        val dataUpper = ((dataSecond * (dataSecond.inv() and 0x10000)) and dataHigh.inv()) + dataHigh
                        val dataThird = target[third].toInt() and 0xff
                        val dataThirdShifted = dataThird * (dataThird.inv() and 0x100)
                        val dataPartial = ((dataThirdShifted.inv() or 0x3652d953 or dataUpper) -
                            ((dataThirdShifted and 0x3652d953) or dataUpper)).inv()
                        val dataLast = target[position].toInt() and 0xff
                        val dataWord = ((dataPartial.inv() or 0x557285b4 or dataLast) -
                            ((dataPartial and 0x557285b4) or dataLast)).inv()
                        val keyAsDouble = keyWord.toDouble()
                        val keyShifted = keyWord shl
                            ((if (keyAsDouble < Double.NaN) -1 else if (keyAsDouble == Double.NaN) 0 else 1) ushr 31)
                        val adjusted = -1254002618 - ((keyShifted and 2) or (-1672003491 - keyShifted))
                        val word = adjusted + dataWord - (adjusted and dataWord) * 2
                        target[position] = word.toByte()
                        target[third] = (word ushr 8).toByte()
                        target[second] = (word ushr 16).toByte()
                        target[top] = (word ushr 24).toByte()
                        position = (position xor 4) + (position and 4) * 2
                        val length = target.size
                        val negRemainder = 0 - target.size % 4
                        val current = position.toLong()
                        val limit = PlayerExtensions.scale((length and 2) or BitOps.merge(negRemainder, length), negRemainder * 3).toLong()
                        val below = current.compareTo(limit) ushr 31 and 1
                        state = if (below != 0) -1605440657 else -365117735
                        if (below != 0) {
                            continue
                        }
                        state = -169475207
                        continue
                    }

                    -1135475043 -> return

                    180635757 -> {
                        val length = a.size
                        val negRemainder = 0 - a.size % 4
                        if ((length xor negRemainder.inv()) + (length or negRemainder) * 2 + 1 <= 0) {
                            flag = 0
                        }
                        state = if (flag != 0) -1605440657 else -365117735
                        if (flag == 0) {
                            state = -169475207
                        }
                        key = b
                        target = a
                        position = 0
                        continue
                    }

                    511524454 -> {
                        val length = target!!.size
                        val negOffset = 0 - offset
                        val back = 0 - negOffset
                        val length1 = target.size
                        val current = target[(length1 or negOffset) * 2 - (length1 xor negOffset)]
                        val length2 = target.size
                        val other = key!![(negOffset xor length2) + (length2 and negOffset) * 2]
                        val difference = (other - current).toByte()
                        val doubled = (2 * (other.toInt().inv() and current.toInt()).toByte()).toByte()
                        target[(length xor back) - (length.inv() and back) * 2] = (difference + doubled).toByte()
                        remainder = ArrayHelper.fold(offset, 3, offset.inv() * 2)
                        val offsetValue = offset.toLong()
                        val limit = 2L
                        if ((offsetValue.compareTo(limit) ushr 31 and 1) != 0) {
                            state = -458924450
                            continue
                        }
                    }

                    961838909 -> {
                        val length = target!!.size
                        val negRemainder = 0 - remainder
                        val value = key!![(length or negRemainder) - (0x9dab291 and negRemainder.inv() and length) +
                            ((negRemainder or 0x9dab291) and length)].toInt().toDouble()
                        if ((if (value < Double.NaN) -1 else if (value == Double.NaN) 0 else 1) <= -1) {
                            flag = 0
                        }
                        if (flag == 0) {
                            state = 1093626513
                        }
                        if (flag != 0) {
                            state = -746753280
                        }
                        offset = remainder
                        continue
                    }

                    else -> {}
                }
                state = -365117735
            }
        }
    }
}
