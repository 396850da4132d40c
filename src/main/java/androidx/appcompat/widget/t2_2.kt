package androidx.appcompat.widget

/** The values a holder keeps, in the order its constructor takes them (views of a header, a job factory's parts, ...). */
class t2_2(
    @JvmField val a: Any? = null, @JvmField val b: Any? = null, @JvmField val c: Any? = null,
    @JvmField val d: Any? = null, @JvmField val e: Any? = null, @JvmField val f: Any? = null,
    @JvmField val g: Any? = null, @JvmField val h: Any? = null, @JvmField val i: Any? = null,
    @JvmField val j: Any? = null, @JvmField val k: Any? = null, @JvmField val l: Any? = null,
    @JvmField val m: Any? = null, @JvmField val n: Any? = null, @JvmField val o: Any? = null,
    @JvmField val p: Any? = null, @JvmField val q: Any? = null, @JvmField val r: Any? = null,
    @JvmField val s: Any? = null, @JvmField val t: Any? = null, @JvmField val u: Any? = null
)
