package common

/** A named report of the credential and location kits; data holds its fields. */
abstract class ProviderNameBase {
    @JvmField
    val data: LinkedHashMap<String, String> = LinkedHashMap()

    abstract fun getName(): String
}
