package m3

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoader
import java.io.InputStream
import java.net.URL

/** Loads models through the GlideUrl stream loader it wraps, by kind: 1 loads URL models. */
class ProviderWrapper(private val urlLoader: ModelLoader<GlideUrl, InputStream>, val kind: Int) : Provider {
    override fun buildLoadData(model: Any, width: Int, height: Int, options: Options): ModelLoader.LoadData<InputStream>? =
        urlLoader.buildLoadData(GlideUrl(model as URL), width, height, options)

    override fun handles(model: Any): Boolean = kind == 1 && model is URL
}
