package media

import android.media.MediaMetadataRetriever

/** Sets the data a MediaMetadataRetriever reads (a video's frames) from a source. */
interface ActionListener {
    fun loadDataSource(retriever: MediaMetadataRetriever, source: Any)
}
