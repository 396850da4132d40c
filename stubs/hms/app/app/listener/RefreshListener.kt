// Stand-in for the HMS location kit's download progress listener (not served); role [kind] acting on [target].
package app.app.listener

class RefreshListener(val kind: Int, val target: Any)
