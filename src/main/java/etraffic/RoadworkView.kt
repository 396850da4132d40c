package etraffic

/** The roadworks list of the traffic page; reload shows the works again from [selectedIndex]. */
class RoadworkView(private val onReload: (Int) -> Unit) {
    var selectedIndex = 0

    fun reload() = onReload(selectedIndex)
}
