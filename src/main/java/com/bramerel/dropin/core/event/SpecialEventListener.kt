package com.bramerel.dropin.core.event

import com.bramerel.dropin.core.error.BramerelError

/**
 * 特殊事件监听
 */
interface SpecialEventListener {

    /**
     * The error's msg may be null, because BramerelError defaults it to null.
     */
    fun onSpecialEvent(error: BramerelError)
}
