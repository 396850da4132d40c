package serial

/** Turns a value into its encoded form. */
interface ByteTransformer {
    fun apply(input: Any): Any?
}
