package request

/** A request passed along a chain of processors. */
interface Request
