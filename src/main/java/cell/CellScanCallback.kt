package cell

/** Told the cells a cell-info scan found. */
interface CellScanCallback {
    fun onScanResults(scanResultList: List<*>?)
}
