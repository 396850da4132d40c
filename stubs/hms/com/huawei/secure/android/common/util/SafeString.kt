// Stand-in for Huawei's secure-coding helper com.huawei.secure.android.common.util.SafeString
// (Huawei's repository, not served): substring that answers "" instead of throwing.
package com.huawei.secure.android.common.util

object SafeString {
    @JvmStatic
    fun substring(text: String?, start: Int, end: Int): String {
        if (text == null || start < 0 || end > text.length || start > end) return ""
        return text.substring(start, end)
    }
}
