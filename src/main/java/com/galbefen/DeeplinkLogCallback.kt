/*
 * Callback that only logs that it was called and ignores the response, with one shared instance.
 */
package com.galbefen

import app.util2.Utils

class DeeplinkLogCallback : (String) -> Unit {

  override fun invoke(it: String) {
    Utils.log("MainActivity", "[deeplink] deeplinkLog call back")
  }

  companion object {
    val instance = DeeplinkLogCallback()
  }
}
