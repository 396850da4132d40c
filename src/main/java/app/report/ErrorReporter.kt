package app.report

import android.util.Log

/** Reports a fault the app goes on from. */
object ErrorReporter {
  @JvmStatic
  fun report(error: Throwable) {
    Log.w("ErrorReporter", error)
  }
}
