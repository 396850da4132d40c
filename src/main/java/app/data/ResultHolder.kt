package app.data

import java.io.Serializable

/**
 * Holds the listener that a finished request's result reaches: its request number and the result.
 */
class ResultHolder(@JvmField val resultListener: ResultListener) {

    fun interface ResultListener {
        fun onResult(requestCode: Int, result: Serializable)
    }
}
