package components

import com.google.firebase.components.Component

/** A component in the dependency graph with the nodes it depends on and those depending on it. */
class GraphNode(val component: Component<*>) {
    val dependencies: MutableSet<GraphNode> = HashSet()

    val dependents: MutableSet<GraphNode> = HashSet()
}
