/*
 * Marks the sfv request as done by dispatching event 7 with true on the UI thread, turning off
 * loading and clearing the running flag.
 */
package com.galbefen

import app.util2.Utils

class SfvCallback(private val activity: MainActivity) : () -> Unit {

  fun onSfvCallback() {
    Utils.log("MainActivity", "[sfv] callback")
    activity.runOnUiThread { activity.sfvViewModel.sfvEventHandler.dispatch(7, true) }
    activity.sfvViewModel.sfvService.setLoading(false)
    Main.setSfvRunning(false)
  }

  override fun invoke() {
    onSfvCallback()
  }
}
