/*
 * Wraps an exception as the failed case of BodyResult; two Failures are equal when their errors
 * are equal, and the hash follows the error.
 */
package result

class Failure(@JvmField val error: Exception) : BodyResult<Nothing, Exception>() {

    override fun getError(): Exception {
        return error
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is Failure) {
            return error == other.error
        }
        return false
    }

    override fun hashCode(): Int = error.hashCode()

    override fun toString() = "[Failure: $error]"
}
