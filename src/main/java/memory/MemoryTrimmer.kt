package memory

/** Gives back memory when the system asks. */
interface MemoryTrimmer {
    fun trimMemory(level: Int)

    fun clearMemory()
}
