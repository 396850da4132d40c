package location

import android.app.Service
import android.os.Binder

/** The binder a bound location service hands its clients, giving them the service itself. */
class LocalBinder<T : Service>(private val service: T) : Binder() {
    fun getService(): T = service
}
