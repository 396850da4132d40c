package app.location

import com.galbefen.service.HmsForegroundOnlyLocationService

/** The binder of the HMS foreground-only location service, as its clients see it. */
typealias HmsLocalBinder = location.HmsLocalBinder<HmsForegroundOnlyLocationService>
