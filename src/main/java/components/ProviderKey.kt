package components

import com.google.firebase.components.Qualified

/** A provided type in the dependency graph, kept apart for set providers and single providers. */
data class ProviderKey(val type: Qualified<*>, val isSet: Boolean)
