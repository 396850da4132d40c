package emoji

import android.util.SparseArray

/** Trie node over codepoints: each emoji is stored at the node its last codepoint reaches. */
class EmojiNode(defaultChildrenSize: Int) {
    private val children = SparseArray<EmojiNode>(defaultChildrenSize)
    var data: EmojiEntry? = null
        private set

    constructor() : this(1)

    fun get(key: Int): EmojiNode? = children.get(key)

    /** Adds the entry along its codepoints start..end (inclusive). */
    fun put(entry: EmojiEntry, start: Int, end: Int) {
        val key = entry.getCodepointAt(start)
        var node = get(key)
        if (node == null) {
            node = EmojiNode()
            children.put(key, node)
        }
        if (end > start) {
            node.put(entry, start + 1, end)
        } else {
            node.data = entry
        }
    }
}
