/*
 * Orders CategoryTreeResult items by their title.en value through compareValues, giving ascending
 * order on that field when used for sorting.
 */
package com.bramerel.dropin.core.viewmodel

import com.bramerel.dropin.core.data.remote.model.CategoryTreeResult

internal class CategoryTitleComparator : Comparator<CategoryTreeResult> {
    override fun compare(first: CategoryTreeResult, second: CategoryTreeResult): Int {
        return compareValues(first.title.en, second.title.en)
    }
}
