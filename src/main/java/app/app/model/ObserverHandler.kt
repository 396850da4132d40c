package app.app.model

/** An observer of a table invalidation tracker: told the ids of the tables found changed. */
interface ObserverHandler {
    fun onTablesInvalidated(tableIds: Set<Int>)
}
