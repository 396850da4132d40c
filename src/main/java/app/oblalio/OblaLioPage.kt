package app.oblalio

import com.galbefen.MainActivity

/** The traffic news pager. */
class OblaLioPage(val activity: MainActivity)
