package app.webcast

/**
 * Plays the live stream of the picked location in the page's video view: [play] loads the address
 * the controller has just set, [stop] ends playback once the two-minute limit has passed.
 */
class WebcastPlayer(private val owner: WebcastController) {
    fun play(url: String) {
        owner.url = url
        DelayedTask(owner, 0).run()
    }

    fun stop() {
        DelayedTask(owner, 1).run()
    }
}
