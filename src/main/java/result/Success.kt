/*
 * Wraps any value, including null, as the successful case of BodyResult; equality compares the
 * values, and a null value hashes to 0.
 */
package result

class Success(@JvmField val value: Any?) : BodyResult<Any?, Nothing>() {

    override fun getValue(): Any? {
        return value
    }

    override fun equals(other: Any?) : Boolean {
        if (this === other) return true
        if (other is Success) {
            return value == other.value
        }
        return false
    }

    override fun hashCode(): Int = value?.hashCode() ?: 0

    override fun toString(): String = "[Success: $value]"

}
