package app.startup

import com.galbefen.Main

/** The application as the repeating check (CctvClickListener) sees it. */
class MainWrapper(val main: Main)
