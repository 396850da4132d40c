package store

/** Runs a function on a database and returns its result. */
interface DatabaseFunction {
    fun apply(input: Any): Any?
}
