package http

/** Turns a response into the value its caller wants. */
interface ResponseParser {
    fun parse(response: HttpResponse): Any
}
