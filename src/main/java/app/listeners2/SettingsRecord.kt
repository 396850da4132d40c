/*
 * Mutable settings holder with value equality over its configuration fields and a shared nullable
 * instance.
 */
package app.listeners2

import java.util.Objects

class SettingsRecord {
    var mode = 0
    var rate = 0
    var channels = 0
    var depth = 0
    var level = 0
    var tag: String? = null
    var host: String? = null
    var address: String? = null
    var title: String? = null
    var label: String? = null
    var updatedAt: Long = 0
    var timestamp: Long = 0
    var flags = 0
    /**
     * Requires the exact same class and skips updatedAt and timestamp, so records that differ only
     * in those times are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || SettingsRecord::class.java != other.javaClass) return false
        val that = other as SettingsRecord
        return (mode == that.mode && rate == that.rate && channels == that.channels
                && depth == that.depth && level == that.level &&
                flags == that.flags && title == that.title && label == that.label &&
                tag == that.tag && host == that.host && address == that.address)
    }

    /**
     * Hashes the same fields that equals compares, plus fixed constants, so equal records hash
     * alike.
     */
    override fun hashCode(): Int {
        return Objects.hash(
            0L, 0.toByte(),
            mode, rate, 0.toByte(), channels, depth, level, flags,
           10, 1200, 0.toByte(), title, label,
            tag, host, address
        )
    }

    companion object {
        /**
         * Null until some caller assigns it.
         */
        var instance: SettingsRecord? = null
    }
}
