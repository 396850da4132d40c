package wrapper

/** Holds the object that calls are passed on to. */
class DelegateHolder(val delegate: Any?)
