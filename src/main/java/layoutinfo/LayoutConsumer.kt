package layoutinfo

/** Takes each value the window layout source reports (a WindowLayoutInfo of the extensions). */
fun interface LayoutConsumer {
    fun accept(value: Any)
}
