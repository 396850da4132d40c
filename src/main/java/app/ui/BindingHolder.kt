package app.ui

/** Marks a binding made for one layout role; type names the role. */
class BindingHolder(val type: Int)
