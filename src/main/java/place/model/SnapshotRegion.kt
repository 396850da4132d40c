/*
 * An immutable region record holding district names with their ids. hashCode covers the same four
 * fields as the generated equals, so equal regions hash equally, and toString lists the id first.
 */
package place.model

data class SnapshotRegion(
    val districts: List<String>,
    val districtsId: List<String>,
    val id: String,
    val name: String
) {
    // Hash and text follow the order id, name, districts, districtsId
    override fun hashCode(): Int {
        // Uses the usual 31-multiplier fold. List hashes depend on element order, so the same
        // districts in another order give a different hash.
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + districts.hashCode()
        return 31 * result + districtsId.hashCode()
    }

    override fun toString(): String =
        "SnapshotRegion(id=$id, name=$name, districts=$districts, districtsId=$districtsId)"
}
