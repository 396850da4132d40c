/*
 * Returns the second pair's second value as an Int when both pairs' first values are blank
 * strings, otherwise null.
 */
package n4

import kotlin.jvm.internal.Lambda

class BlankPairMapper(arity: Int) : Lambda<Int?>(arity), (List<Pair<*, *>>) -> Int? {

    @Override
    override fun invoke(pairs: List<Pair<*, *>>): Int? {
        val name = pairs[0].component1() as String
        val pair = pairs[1]
        val type = pair.component1() as String
        val ord = (pair.component2() as Number).toInt()
        return if (name.isBlank() && type.isBlank()) ord else null
    }

    companion object {
        @JvmField
        val INSTANCE = BlankPairMapper(1)
    }
}
