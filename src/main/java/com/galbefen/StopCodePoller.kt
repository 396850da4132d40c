/*
 * Retries every second until Main reports ready, then sends one STOPCODE request that runs
 * SfvCallback when it completes.
 */
package com.galbefen

import android.os.Handler

class StopCodePoller(
  private val activity: MainActivity,
  private val stopCode: String,
  private val handler: Handler
) : Runnable {

  override fun run() {
    if (Main.isReady()) {
      activity.sfvViewModel.sfvService.sendRequest("", "STOPCODE=$stopCode", SfvCallback(activity))
    } else {
      handler.postDelayed(this, 1000)
    }
  }
}
