package com.bramerel.positioning.positioning.api

/** The lifecycle of a positioning client. */
enum class PositioningState { WAITING, RUNNING, PAUSED, STOPPED }
