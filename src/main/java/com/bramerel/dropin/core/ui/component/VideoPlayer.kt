/*
 * Shows a Compose video player backed by an ExoPlayer that is built and prepared once, either
 * straight from the URI in data or, when a cache is given, through a CacheDataSource over HTTP. A
 * lifecycle observer pauses playback on stop and resumes it on start. A player listener and an
 * aspect-ratio listener feed Compose state, and a loop copies the playback position into state
 * once per second. A single tap on the view toggles the overlay and a double tap toggles
 * play/pause; unless the built-in controller is used, a time label and a play/pause button are
 * drawn over the video. On leaving composition the listeners are detached and the player is
 * released before onVideoDispose runs.
 */
package com.bramerel.dropin.core.ui.component

import android.net.Uri
import android.view.LayoutInflater

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.cache.Cache
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.ui.PlayerView

import com.bramerel.dropin.R
import com.bramerel.dropin.core.ui.theme.DropInTextStyles
import com.bramerel.dropin.core.ui.theme.DropInTheme

import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

@Composable
fun VideoPlayer(
    data: String,
    modifier: Modifier = Modifier,
    isFixHeight: Boolean = false,
    useExoController: Boolean = false,
    cache: Cache? = null,
    onSingleTap: (ExoPlayer) -> Unit = {},
    onDoubleTap: (ExoPlayer, Offset) -> Unit = { _, _ -> },
    onVideoDispose: () -> Unit = {},
    onVideoGoBackground: () -> Unit = {},
) {
    val context = LocalContext.current
    // Width-to-height ratio used when isFixHeight is false; it starts at 1000, so the box is
    // nearly flat (a 360 dp wide box is 0.36 dp tall) until the aspect-ratio listener reports the
    // video's real ratio.
    var ratio by remember { mutableStateOf(1000f) }
    // Holds whole seconds, not milliseconds, as written by the polling loop below.
    var currentPosition by remember { mutableStateOf(0L) }
    var isVideoPlaying by remember { mutableStateOf(false) }
    var isControllerVisible by remember { mutableStateOf(false) }
    // Stays true until the user first toggles playback by double tap or by the button; while true
    // the overlay stays visible and ON_START does not resume playback.
    var isFirstIn by remember { mutableStateOf(true) }

    // Hide the controls again five seconds after they were shown
    LaunchedEffect(isControllerVisible) {
        // Because the effect is keyed on the flag, each change cancels the running timer, so
        // hiding the overlay by tap drops the pending hide and showing it again starts a fresh
        // five seconds.
        if (isControllerVisible) {
            delay(5000)
            isControllerVisible = false
        }
    }

    // Keyed only on context, so the player and its media are set up from the data and cache values
    // seen when it is first created for that context.
    val exoPlayer = remember(context) {
        ExoPlayer.Builder(context).build().apply {
            val item: MediaItem = MediaItem.fromUri(Uri.parse(data))
            if (cache == null) {
                setMediaItem(item)
            } else {
                // With a cache, reads go through CacheDataSource over a DefaultDataSource wrapping
                // an HTTP source that may follow redirects between http and https;
                // FLAG_IGNORE_CACHE_ON_ERROR makes a cache read error fall back to the upstream
                // source.
                val dfMediaSource: DefaultHttpDataSource.Factory =
                    DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true)
                val dsMediaSource: DefaultDataSource.Factory = DefaultDataSource.Factory(context, dfMediaSource)
                val httpMediaSource = CacheDataSource.Factory()
                    .setCache(cache)
                    .setUpstreamDataSourceFactory(dsMediaSource)
                    .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
                val mediaSource: ProgressiveMediaSource =
                    ProgressiveMediaSource.Factory(httpMediaSource).createMediaSource(item)
                setMediaSource(mediaSource)
            }
            repeatMode = 1
            // Prepared but not started, so media loads while playback waits for a double tap or
            // the button.
            playWhenReady = false
            prepare()
        }
    }
    // rememberUpdatedState keeps the latest owner, and the effect keyed on it moves the observer
    // whenever the owner changes.
    val lifecycleOwner: LifecycleOwner by rememberUpdatedState(LocalLifecycleOwner.current)
    DisposableEffect(lifecycleOwner) {
        val lifeCycleObserver = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_STOP -> {
                    exoPlayer.pause()
                    onVideoGoBackground()
                }

                Lifecycle.Event.ON_START -> {
                    // Resumes only after the user has started playback once, so coming back to the
                    // foreground does not start a video that was never played.
                    if (!isFirstIn) {
                        exoPlayer.play()
                    }
                }

                else -> {}
            }
        }
        lifecycleOwner.lifecycle.addObserver(lifeCycleObserver)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(lifeCycleObserver)
        }
    }
    val playerView = remember {
        // Inflated once with no parent; the !! throws if the layout has no my_video_player view.
        LayoutInflater.from(context).inflate(R.layout.video_player, null)
            .findViewById<PlayerView>(R.id.my_video_player)!!.apply {
                player = exoPlayer
                useController = useExoController
            }
    }
    DisposableEffect(Unit) {
        // Only the video ratio is kept; it drives aspectRatio(ratio) below.
        playerView.setAspectRatioListener { videoAspectRatio: Float, shutterAspectRatio: Float, unappliedRotationDegrees: Boolean ->
            ratio = videoAspectRatio
        }
        val listener = object : Player.Listener {
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                isVideoPlaying = isPlaying
            }
        }
        exoPlayer.addListener(listener)
        // Listeners are detached before release so no callback writes state after the player is
        // gone, and onVideoDispose runs last.
        onDispose {
            exoPlayer.removeListener(listener)
            playerView.setAspectRatioListener(null)
            exoPlayer.release()
            onVideoDispose()
        }
    }
    // Poll the playback position (in seconds) once per second
    LaunchedEffect(exoPlayer) {
        while (isActive) {
            // Integer division drops the milliseconds: 125300 ms becomes 125.
            currentPosition = exoPlayer.currentPosition / 1000
            delay(1000L)
        }
    }
    // Toggling visibility restarts or cancels the hide timer above, then hands the player to the
    // caller.
    val singleTapWrapper = { offset: Offset ->
        isControllerVisible = !isControllerVisible
        onSingleTap(exoPlayer)
    }
    // Flips play/pause and clears isFirstIn before passing the player and tap offset to the
    // caller.
    val doubleTapWrapper = { offset: Offset ->
        if (exoPlayer.isPlaying) {
            exoPlayer.pause()
        } else {
            exoPlayer.play()
        }
        isFirstIn = false
        onDoubleTap(exoPlayer, offset)
    }

    // With a fixed height the caller's modifier alone decides the size; otherwise height follows
    // width divided by ratio.
    val baseModifier = if (isFixHeight) {
        modifier
    } else {
        modifier.aspectRatio(ratio)
    }
    Box(baseModifier) {
        AndroidView(
            factory = { playerView },
            modifier = Modifier.fillMaxSize().pointerInput(Unit) {
                detectTapGestures(onDoubleTap = doubleTapWrapper, onTap = singleTapWrapper)
            }
        )
        // The custom overlay is drawn only when the built-in PlayerView controller is off.
        if (!useExoController) {
            // The background fades to 70% black and the text and icon to full white while the
            // overlay is shown or before first play; otherwise both fade to transparent.
            val opacity by
                animateFloatAsState(targetValue = if (isControllerVisible || isFirstIn) 0.7f else 0.0f)
            val timeAlpha by
                animateFloatAsState(targetValue = if (isControllerVisible || isFirstIn) 1f else 0.0f)
            Box(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(10.dp)
                    .height(20.dp)
                    .clip(RoundedCornerShape(6.dp))
                    .background(Color.Black.copy(alpha = opacity))
                    .padding(horizontal = 6.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "${currentPosition / 60}:${
                        "%02d".format(
                            currentPosition.rem(
                                60
                            )
                        )
                    }",
                    color = Color.White.copy(alpha = timeAlpha),
                    style = DropInTheme.textStyles.caption1(DropInTextStyles.Weight.Regular)
                )
            }
            Box(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(10.dp)
                    .size(30.dp)
                    .clip(CircleShape)
                    .background(Color.Black.copy(alpha = opacity))
                    .clickable {
                        // Same toggle as the double tap, but the caller is not notified.
                        if (exoPlayer.isPlaying) {
                            exoPlayer.pause()
                        } else {
                            exoPlayer.play()
                        }
                        isFirstIn = false
                    }
                    .padding(6.dp),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    painter = painterResource(id = if (isVideoPlaying) R.drawable.icon_pause else R.drawable.icon_play),
                    contentDescription = "",
                    tint = Color.White.copy(alpha = timeAlpha)
                )
            }
        }
    }
}
