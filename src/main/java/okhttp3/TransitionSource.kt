package okhttp3

/** A helper handed to an image load (its transition's source); it adds no calls of its own. */
interface TransitionSource
