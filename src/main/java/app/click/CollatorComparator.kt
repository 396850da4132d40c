/*
 * Orders route stops or routes alphabetically by name through a Collator. The constructor's kind
 * picks the element type and how the collator is held: kind 0 sorts stops, and every other value
 * sorts routes.
 */
package app.click

import java.text.Collator
import java.util.Comparator
import kotlin.jvm.internal.Ref
import app.route.MtrRoute

class CollatorComparator(private val kind: Int, private val key: Any) : Comparator<Any> {
    override fun compare(first: Any, second: Any): Int {
        when (kind) {
            0 -> {
                val a: RouteStopInfo = first as RouteStopInfo
                val b: RouteStopInfo = second as RouteStopInfo
                // Kind 0 expects the collator inside an object reference whose element must be set
                // before sorting starts.
                return (key as Ref.ObjectRef<Collator>).element!!.compare(a.name, b.name)
            }
            else -> {
                val a: MtrRoute = first as MtrRoute
                val b: MtrRoute = second as MtrRoute
                val aKey: String = a.name
                val bKey: String = b.name
                return (key as Collator).compare(aKey, bKey)
            }
        }
    }
}
