package com.bramerel.dropin.core.event

import com.bramerel.dropin.core.event.base.CloseListener
import com.bramerel.dropin.core.event.base.SearchResultListener

/**
 * 分类搜索事件监听
 */
interface SearchByCategoryEventListener : CloseListener, SearchResultListener
