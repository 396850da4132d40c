package emoji

import androidx.emoji2.text.flatbuffer.MetadataItem
import androidx.emoji2.text.flatbuffer.MetadataList
import app.util3.ScreenHolder

/** One emoji of a metadata repo (ScreenHolder kind 16): row index of the repo's metadata list. */
class EmojiEntry(val repo: ScreenHolder, val index: Int) {
    /** The metadata row of this emoji, read afresh from the repo's list. */
    fun getItem(): MetadataItem = (repo.owner as MetadataList).list(MetadataItem(), index)

    fun getCodepointsLength(): Int = getItem().codepointsLength()

    fun getCodepointAt(i: Int): Int = getItem().codepoints(i)
}
