package com.google.android.renderscript

import android.graphics.Bitmap

/**
 * Stands in for the blur of the RenderScript intrinsics replacement toolkit, which no package
 * registry serves: a box blur of the given radius (1..25), run twice over rows and columns.
 */
object Toolkit {
    fun blur(inputBitmap: Bitmap, radius: Int = 5): Bitmap {
        require(radius in 1..25) { "radius must be in [1, 25]." }
        val w = inputBitmap.width
        val h = inputBitmap.height
        val pixels = IntArray(w * h)
        inputBitmap.getPixels(pixels, 0, w, 0, 0, w, h)
        val tmp = IntArray(w * h)
        repeat(2) {
            boxPass(pixels, tmp, w, h, radius, 1, w)
            boxPass(tmp, pixels, h, w, radius, w, 1)
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888)
    }

    /** Averages each line of [src] over a window of 2 * radius + 1 pixels, clamped at the edges. */
    private fun boxPass(src: IntArray, dst: IntArray, lineLen: Int, lines: Int, radius: Int, step: Int, lineStep: Int) {
        for (line in 0 until lines) {
            val base = line * lineStep
            for (i in 0 until lineLen) {
                var a = 0; var r = 0; var g = 0; var b = 0
                for (k in -radius..radius) {
                    val p = src[base + (i + k).coerceIn(0, lineLen - 1) * step]
                    a += p ushr 24; r += (p shr 16) and 0xff; g += (p shr 8) and 0xff; b += p and 0xff
                }
                val n = 2 * radius + 1
                dst[base + i * step] = ((a / n) shl 24) or ((r / n) shl 16) or ((g / n) shl 8) or (b / n)
            }
        }
    }
}
