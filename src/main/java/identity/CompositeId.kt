package identity

/** An id made of three parts, high to low. */
class CompositeId(val high: Long, val middle: Long, val low: Long)
