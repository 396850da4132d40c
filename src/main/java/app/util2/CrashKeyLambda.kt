package app.util2

/**
 * Sets a boolean custom key; [variant] selects the key.
 */
class CrashKeyLambda(private val variant: Int, private val value: Boolean) : (u8.a_2) -> Unit {
    override fun invoke(crashKeys: u8.a_2) {
        // 0 sets the ptOfflineDbPreProcess useTempDb key; any other variant sets provideRationale.
        when (variant) {
            0 -> {
                crashKeys.d("ptOfflineDbPreProcess useTempDb", this.value)
            }
            else -> {
                crashKeys.d("provideRationale", this.value)
            }
        }
    }
}
