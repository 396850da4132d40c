package com.bramerel.dropin.core.data.remote.util

/** Which map server API a cached answer came from; V4 answers are complete. */
enum class ApiVersion { V3, V4 }

fun ApiVersion.equalV4(): Boolean = this == ApiVersion.V4
