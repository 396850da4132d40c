/*
 * Creates a DiagnosticsWorkRequest from an l_2 builder and rejects specs that combine the q flag
 * with constraints or with a positive g. It then readies the builder for reuse under a new id.
 */
package app.work

import app.work.g0_2
import app.work.g_2
import app.work.j
import app.util3.l_2
import app.util3.o_2
import java.util.UUID

class DiagnosticsWorkRequest(uuid: UUID, o: o_2, set: Set<*>) : g0_2(uuid, o, set) {
    companion object {
        // Builds the request for DiagnosticsWorker, then gives the builder a fresh id and a copy of its spec.
        @JvmStatic
        public fun buildExpedited(): DiagnosticsWorkRequest {
            val l = l_2(29, 0.toByte())
            val x = DiagnosticsWorkRequest(l.b as java.util.UUID, l.c as o_2, l.d as Set<*>)
            val jobSpec = (l.c as o_2).j_2
            // A non-empty h, or any of d, b or c being set, counts as a constraint here.
            val hasConstraints = !jobSpec.h.isEmpty() || jobSpec.d || jobSpec.b || jobSpec.c
            // The checks run in order, so a spec with both constraints and g > 0 reports the
            // constraint message.
            when {
                (l.c as o_2).q && hasConstraints -> throw IllegalArgumentException("Expedited jobs only support network and storage constraints")
                (l.c as o_2).q && (l.c as o_2).g > 0L -> throw IllegalArgumentException("Expedited jobs cannot be delayed")
            }
            // x already holds the old id and spec objects, and reassigning l.b and l.c leaves them
            // unchanged.
            l.b = java.util.UUID.randomUUID()!!
            l.c = o_2((l.b as java.util.UUID).toString(), (l.c as o_2).b, (l.c as o_2).c, (l.c as o_2).d, j((l.c as o_2).e), j((l.c as o_2).f), (l.c as o_2).g, (l.c as o_2).h, (l.c as o_2).i, g_2((l.c as o_2).j_2), (l.c as o_2).k, (l.c as o_2).l, (l.c as o_2).m, (l.c as o_2).n, (l.c as o_2).o, (l.c as o_2).p, (l.c as o_2).q, (l.c as o_2).r, (l.c as o_2).s, (l.c as o_2).u, (l.c as o_2).v, (l.c as o_2).w, 524288)
            return x
        }
    }
}
