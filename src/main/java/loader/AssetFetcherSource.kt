package loader

import android.content.res.AssetManager
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.MultiModelLoaderFactory

/** Makes the loader of android_asset URIs and the fetcher of one asset. */
interface AssetFetcherSource {
    fun createAssetFetcher(mService: AssetManager, mKey: String): DataFetcher<*>
    fun createAssetLoader(uri: MultiModelLoaderFactory): ResourceLoader
}
