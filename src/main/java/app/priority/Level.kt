package app.priority

/** How urgently events are sent. */
enum class Level {
    DEFAULT,
    VERY_LOW,
    HIGHEST
}
