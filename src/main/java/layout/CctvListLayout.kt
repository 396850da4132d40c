package layout

import android.widget.LinearLayout

/** A car park's CCTV list: the container the snapshots and their names are added to. */
class CctvListLayout(val cctvContainer: LinearLayout)
