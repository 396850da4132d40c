package app.transportcore

/** The shared sender of events; uploader sends the events queued for a context. */
class TransportHub private constructor() {
    val uploader = Uploader()

    /** Sends queued events; attempt counts the tries of one context. */
    class Uploader {
        val sent = ArrayList<Pair<SendContext, Int>>()

        @Synchronized
        fun upload(context: SendContext, attempt: Int) {
            sent.add(context to attempt)
        }
    }

    companion object {
        @Volatile
        private var instance: TransportHub? = null

        @JvmStatic
        fun getInstance(): TransportHub =
            instance ?: synchronized(this) { instance ?: TransportHub().also { instance = it } }
    }
}
