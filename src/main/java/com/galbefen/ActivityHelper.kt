package com.galbefen

import android.app.Activity

/**
 * An activity and the tag its log lines carry, handed from WebViewActivity (its only caller,
 * `ActivityHelper(this, TAG)`) to the page controller it configures.
 */
class ActivityHelper(val activity: Activity, val tag: String)
