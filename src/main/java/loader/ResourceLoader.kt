package loader

import com.bumptech.glide.load.data.e_2

/** Loads the data of the models it handles. */
interface ResourceLoader {
    fun handles(model: Any): Boolean
    fun buildFetcher(model: Any): e_2
}
