package location

import android.app.Service
import android.os.Binder

/** The binder the HMS location service hands its clients, giving them the service itself. */
class HmsLocalBinder<T : Service>(private val service: T) : Binder() {
    fun getService(): T = service
}
