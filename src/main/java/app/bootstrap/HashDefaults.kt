package app.bootstrap

/**
 * The defaults HashConfig reads when its companion loads; its companion is loaded first.
 */
class HashDefaults {
    companion object
}
