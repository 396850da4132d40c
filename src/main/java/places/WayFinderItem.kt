package places

/** A place listed by the way finder under its sub-category; selected marks the one picked. */
class WayFinderItem(
    val id: String,
    val name: String,
    val lat: Double,
    val lon: Double,
    val address: String,
    val district: String,
    val category: String,
    val iconUrl: String,
    val remark: String,
    var selected: Boolean
)
