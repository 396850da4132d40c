package app.location

import com.galbefen.service.ForegroundOnlyLocationService

/** The binder of the foreground-only location service, as its clients see it. */
typealias LocalBinder = location.LocalBinder<ForegroundOnlyLocationService>
