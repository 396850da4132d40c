package chain

/**
 * One link of a request chain: invoking it hands the request to [step] together with [proceed],
 * the rest of the chain, and returns what [step] returns.
 */
@Suppress("UNCHECKED_CAST")
class NextHandler(val kind: Int, val proceed: Function1<*, *>, val step: Function2<*, *, *>) : (Any?) -> Any? {
    override fun invoke(request: Any?): Any? = (step as Function2<Any?, Any?, Any?>).invoke(request, proceed)
}
