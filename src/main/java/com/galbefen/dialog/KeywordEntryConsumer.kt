/*
 * Singleton handler that accepts a keyword entry and ignores it.
 */
package com.galbefen.dialog

import model.KeywordEntry

/**
 * Empty callback.
 */
object KeywordEntryConsumer : (KeywordEntry) -> Unit {
    override fun invoke(it: KeywordEntry) {
    }
}
