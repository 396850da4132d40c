package loader

import android.content.res.AssetManager
import com.bumptech.glide.load.data.e_2
import com.bumptech.glide.load.model.MultiModelLoaderFactory

/** Makes the loader of android_asset URIs and the fetcher of one asset. */
interface AssetFetcherSource {
    fun createAssetFetcher(mService: AssetManager, mKey: String): e_2
    fun createAssetLoader(uri: MultiModelLoaderFactory): ResourceLoader
}
