package http

/** The request methods, in the order the parameter encoder tells them apart by. */
enum class HttpMethod { GET, HEAD, POST, PUT, DELETE, OPTIONS, TRACE, PATCH }
