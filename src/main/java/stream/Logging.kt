package stream

import java.util.logging.Logger

/** The logger of the stream classes. */
object Logging {
    @JvmField
    val logger: Logger = Logger.getLogger("stream")
}
