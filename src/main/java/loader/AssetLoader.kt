package loader

import android.content.res.AssetManager
import android.net.Uri
import com.bumptech.glide.load.data.DataFetcher

/** Loads file:///android_asset/ URIs through the source's fetchers. */
class AssetLoader(@JvmField val kind: Int, private val assetManager: AssetManager, private val source: AssetFetcherSource) : ResourceLoader {
    override fun handles(model: Any): Boolean =
        model is Uri && "file" == model.scheme && model.pathSegments.isNotEmpty() && "android_asset" == model.pathSegments[0]

    /** The asset path is what follows file:///android_asset/. */
    override fun buildFetcher(model: Any): DataFetcher<*> =
        source.createAssetFetcher(assetManager, model.toString().substring(ASSET_PREFIX_LENGTH))

    companion object {
        private const val ASSET_PREFIX_LENGTH = 22
    }
}
