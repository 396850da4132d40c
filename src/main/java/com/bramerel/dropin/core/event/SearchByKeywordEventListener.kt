package com.bramerel.dropin.core.event

import com.bramerel.dropin.core.event.base.CloseListener
import com.bramerel.dropin.core.event.base.SearchResultListener

/**
 * 搜索事件监听
 */
interface SearchByKeywordEventListener : CloseListener, SearchResultListener
