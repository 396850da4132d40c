package http

/** The steps each request passes through before it is sent, in order. */
class RequestHooks(val interceptors: List<(HttpRequestInfo) -> Any?>)
