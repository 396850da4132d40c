package androidx.appcompat.widget

/** The values a holder keeps, in the order its constructor takes them (views of a header, a job factory's parts, ...). */
class SlotHolder(
    @JvmField var a: Any? = null, @JvmField var b: Any? = null, @JvmField var c: Any? = null,
    @JvmField var d: Any? = null, @JvmField var e: Any? = null, @JvmField var f: Any? = null,
    @JvmField var g: Any? = null, @JvmField var h: Any? = null, @JvmField var i: Any? = null,
    @JvmField var j: Any? = null, @JvmField var k: Any? = null, @JvmField var l: Any? = null,
    @JvmField var m: Any? = null, @JvmField var n: Any? = null, @JvmField var o: Any? = null,
    @JvmField var p: Any? = null, @JvmField var q: Any? = null, @JvmField var r: Any? = null,
    @JvmField var s: Any? = null, @JvmField var t: Any? = null, @JvmField var u: Any? = null
) {
    companion object {
        /** A stop's ETA row: b the row, c its footnote, d the ETA text, e the stop or route name. */
        @JvmStatic
        fun inflateEtaRow(inflater: android.view.LayoutInflater): SlotHolder {
            val row = inflater.inflate(com.galbefen.R.layout.long_press_eta_row, null, false)
            return SlotHolder(
                b = row,
                c = row.findViewById<android.view.View>(com.galbefen.R.id.long_press_eta_row_footnote),
                d = row.findViewById<android.view.View>(com.galbefen.R.id.long_press_eta_row_eta),
                e = row.findViewById<android.view.View>(com.galbefen.R.id.long_press_eta_row_name)
            )
        }
    }
}
