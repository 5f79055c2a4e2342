package unnamed

import android.media.MediaPlayer

/** The app's one player: a clip at a time over MediaPlayer. */
object AudioPlayer {

    private var player: MediaPlayer? = null

    /**
     * Releases any earlier player, then plays [url] and calls [onCompletion] once it has played
     * through. With [async] the clip is prepared in the background, as an address on the network needs.
     */
    fun play(url: String, onCompletion: (MediaPlayer) -> Unit, async: Boolean) {
        release()
        val mediaPlayer = MediaPlayer()
        player = mediaPlayer
        mediaPlayer.setDataSource(url)
        mediaPlayer.setOnCompletionListener(onCompletion)
        if (async) {
            mediaPlayer.setOnPreparedListener { it.start() }
            mediaPlayer.prepareAsync()
        } else {
            mediaPlayer.prepare()
            mediaPlayer.start()
        }
    }

    fun stop() {
        player?.stop()
    }

    fun release() {
        player?.release()
        player = null
    }
}
