/*
 * Callable that opens a URL through the host: the list's first entry for variant 0, its second
 * otherwise.
 */
package app.routesearch

class UrlInvokeLambda(
    private val host: RouteSearchP2pDetailView,
    private val urlList: List<String>,
    private val variant: Int
) : () -> Unit {
    override fun invoke() {
        when (variant) {
            0 -> host.openUrl(urlList[0])
            else -> host.openUrl(urlList[1])
        }
    }
}
