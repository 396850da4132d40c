package poi

import com.galbefen.MainActivity

/** The place panel of the quick search. */
class PoiPanelView(val activity: MainActivity)
