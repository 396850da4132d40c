package dispatch

import task.RequestState

/** Owns the requests made through one state. */
class RequestOwner(@JvmField val state: RequestState)
