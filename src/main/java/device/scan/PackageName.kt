/*
 * Wraps a package name so that equality, hash code and string form all come from the name alone,
 * making it usable as a set or map key.
 */
package device.scan

class PackageName(val packageName: String) {
	override fun equals(other: Any?): Boolean {
		if(this === other) return true
		if(other !is PackageName) {
			return false
		}
		if(packageName != other.packageName) return false
		return true
	}

	override fun hashCode(): Int {
		return packageName.hashCode()
	}

	override fun toString(): String {
		return packageName
	}
}
