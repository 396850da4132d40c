package com.bramerel.dropin.core.data.remote.repository

import android.util.LruCache
import com.bramerel.dropin.core.data.remote.model.Poi
import com.bramerel.dropin.core.data.remote.util.ApiVersion

/** The last POIs fetched, by id, with the API version each came from. */
internal class PoiCache(maxSize: Int) : LruCache<String, Pair<ApiVersion, Poi>>(maxSize)
