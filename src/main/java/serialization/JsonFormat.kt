package serialization

import records.JsonRecord

/** Writes records as JSON text; [DEFAULT] is the shared one. */
class JsonFormat private constructor() {
    fun toJson(record: JsonRecord): String = record.toJson().toString()

    companion object {
        @JvmField
        val DEFAULT = JsonFormat()
    }
}
