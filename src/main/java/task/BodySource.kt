package task

/** A request body whose length, when known, lengthProvider gives (-1 when it is not). */
class BodySource(val lengthProvider: (() -> Long)?)
