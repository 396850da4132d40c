package m3

import com.bumptech.glide.load.model.MultiModelLoaderFactory

/** Makes an image model loader from the loaders Glide has registered. */
interface ProviderFactory {
    fun createProvider(container: MultiModelLoaderFactory): Provider
}
