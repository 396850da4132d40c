/*
 * Runs the given mode-setting action when a camera animation finishes or is cancelled.
 */
package com.bramerel.dropin.impl

import com.mapbox.mapboxsdk.maps.MapboxMap

internal class FollowUserModeCallback(private val setMode: () -> Unit) : MapboxMap.CancelableCallback {

    override fun onCancel() {
        setMode.invoke()
    }

    override fun onFinish() {
        setMode.invoke()
    }
}
