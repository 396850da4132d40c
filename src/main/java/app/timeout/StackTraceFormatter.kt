/*
 * One shared function object that turns a stack frame into its toString text.
 */
package app.timeout

class StackTraceFormatter private constructor() : (StackTraceElement) -> String {
  override fun invoke(element: StackTraceElement): String = element.toString()

  companion object {
    @JvmField
    val instance = StackTraceFormatter()
  }
}
