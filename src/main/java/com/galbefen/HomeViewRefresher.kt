/*
 * Deferred action that resets the activity's home controller when invoked.
 */
package com.galbefen

class HomeViewRefresher(
  private val activity: MainActivity
) : () -> Unit {

  fun refreshHomeView() {
    activity.homeController.reset()
  }

  override fun invoke() {
    refreshHomeView()
  }
}
