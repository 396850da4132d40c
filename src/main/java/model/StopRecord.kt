package model

/** One stop of a route in the offline transport database: route id and sequence, stop id and sequence. */
data class StopRecord(val routeId: Int, val routeSeq: Int, val stopId: Int, val stopSeq: Int)
