/*
 * Holds strict-mode flags and, for each key, the set of allowed violations, copied into an
 * insertion-ordered map.
 */
package fragment.strict

import kotlin.collections.LinkedHashMap

class Policy(val flags: Set<Any>, allowedViolations: Map<String, Set<Any>>) {
    val allowedViolations: LinkedHashMap<String, Set<Any>>
    init {
        // Because of the copy, later changes to the caller's map don't reach this policy, and
        // entries keep the caller's order.
        val linkedHashMap = LinkedHashMap<String, Set<Any>>()
        for ((key, value) in allowedViolations.entries) {
            linkedHashMap[key] = value
        }
        this.allowedViolations = linkedHashMap
    }

    companion object {
        /**
         * No flags and no allowed violations.
         */
        val DEFAULT = Policy(emptySet(),
            emptyMap()
        )
    }
}
