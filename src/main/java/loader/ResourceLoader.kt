package loader

import com.bumptech.glide.load.data.DataFetcher

/** Loads the data of the models it handles. */
interface ResourceLoader {
    fun handles(model: Any): Boolean
    fun buildFetcher(model: Any): DataFetcher<*>
}
