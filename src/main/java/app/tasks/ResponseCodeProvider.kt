package app.tasks

/** Gives the HTTP status code to answer with. */
interface ResponseCodeProvider {
    fun getResponseCode(helper: DatabaseHelper?): Any
}
