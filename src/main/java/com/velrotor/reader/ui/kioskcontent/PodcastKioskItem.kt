/*
 * Holds the display state of one podcast episode card and applies it to a recycled
 * KioskPodcastViewHolder. The constructor derives the duration-and-date line and the starting
 * download button layout from the episode. onBindView writes every stored value to the holder,
 * routes clicks on the play, download, stop and remove buttons to the callback, and subscribes to
 * the player's state and download progress streams. Most update paths change the stored fields as
 * well as the views, so a later bind of the same item shows the latest state. Stream events reach
 * only the holder passed to the most recent bind.
 */
package com.velrotor.reader.ui.kioskcontent

import android.view.View
import com.bumptech.glide.Glide
import com.velrotor.reader.R
import com.velrotor.reader.audio.universe.overview.episodeDateFormatter
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.model.room.Podcast
import com.velrotor.reader.base.model.room.PodcastEpisode
import com.velrotor.reader.base.utils.extensions.loadImage
import com.velrotor.reader.ui.kioskcontent.PodcastKioskListAdapter.KioskPodcastViewHolder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt

/**
 * One instance per listed episode; podcast may be null, and then the author line is built from the
 * episode's author alone.
 */
class PodcastKioskItem(
    private val podcastEpisode: PodcastEpisode,
    private val podcast: Podcast?,
    private val appResources: AppResources,
    private val audioPlayerHelper: AudioPlayerHelper,
    private val callback: KioskPodcastCardCallback
) {
    /**
     * Information line text: a duration, or the time left once playback has progressed, followed
     * by the formatted publish date.
     */
    private var durationText: String
    /**
     * Last icon chosen by updatePlayPauseIcon, reapplied on each bind.
     */
    private var playIconRes = R.drawable.ic_play_audio_white

    /**
     * Visibility of the buffering spinner, which replaces the play button while this episode
     * buffers.
     */
    private var progressVisibility: Int = View.GONE
    private var playButtonVisibility: Int = View.VISIBLE

    private var downloadButtonVisibility : Int = View.INVISIBLE
    private var stopDownloadButtonVisibility : Int = View.GONE
    private var removeDownloadButtonVisibility : Int = View.GONE
    private var downloadProgressVisibility : Int = View.INVISIBLE
    /**
     * Playback progress in percent, starting from the episode's progress field and recomputed by
     * updateProgressTime.
     */
    private var progressPercent: Int = 0
    /**
     * Last download percentage received from the progress stream; 100 means finished.
     */
    private var downloadProgress: Int = 0

    /**
     * Subscriptions made by the latest bind; replaced on every bind.
     */
    private var subscription: CompositeDisposable? = null

    /**
     * Exposes the episode so the adapter can derive item ids from it.
     */
    val getPodcastEpisode: PodcastEpisode
        get() = podcastEpisode

    init {
        // Whole minutes, truncated, with the duration read as seconds here; for example 125 gives
        // 2, and 59 gives 0, which selects the seconds wording below.
        val durationInMinutes = podcastEpisode.duration.let {
            TimeUnit.SECONDS.toMinutes(it)
        }
        durationText = if (durationInMinutes > 0) {
            appResources.getQuantityString(R.plurals.minutes, durationInMinutes)
        } else {
            appResources.getQuantityString(R.plurals.seconds, podcastEpisode.durationUnit.toSeconds(podcastEpisode.duration))
        } + " - ${episodeDateFormatter().format(podcastEpisode.publishedDate)}"
        progressPercent = podcastEpisode.progress
        // Downloaded episodes start with only the remove button shown, others with only the
        // download button; the download progress bar stays hidden in both cases.
        if (podcastEpisode.isDownloaded) {
            removeDownloadButtonVisibility = View.VISIBLE
            stopDownloadButtonVisibility = View.INVISIBLE
            downloadButtonVisibility = View.INVISIBLE
        } else {
            downloadButtonVisibility = View.VISIBLE
            stopDownloadButtonVisibility = View.INVISIBLE
            removeDownloadButtonVisibility = View.INVISIBLE
        }
    }

    fun onBindView(viewHolder: KioskPodcastViewHolder) {
        // One listener serves all four buttons and dispatches on the clicked view's id; it
        // captures this holder, so it is set again on every bind.
        val buttonOnClickListener = View.OnClickListener {
            when (it.id) {
                R.id.audio_play_pause_button -> {
                    callback.onPlayPauseClicked(podcastEpisode)
                }
                // Only the views change here, to a busy layout with an indeterminate bar; the
                // stored fields catch up when the first progress event reaches
                // updateDownloadProgress.
                R.id.episode_download_button -> {
                    callback.onDownloadClicked(podcastEpisode)
                    viewHolder.downloadButton?.apply {
                        visibility = View.INVISIBLE
                    }
                    viewHolder.stopDownloadButton?.apply {
                        visibility = View.VISIBLE
                    }
                    viewHolder.removeDownloadButton?.apply {
                        visibility = View.INVISIBLE
                    }
                    viewHolder.downloadProgressBar?.apply {
                        visibility = View.VISIBLE
                        isIndeterminate = true
                    }
                }
                R.id.episode_remove_download -> {
                    callback.onRemoveDownloadClicked(podcastEpisode)
                    // Stored too, so a rebind shows the same state.
                    downloadButtonVisibility = View.VISIBLE
                    stopDownloadButtonVisibility = View.INVISIBLE
                    removeDownloadButtonVisibility = View.INVISIBLE
                    downloadProgressVisibility = View.INVISIBLE
                    viewHolder.downloadButton?.apply {
                        visibility = downloadButtonVisibility
                    }
                    viewHolder.stopDownloadButton?.apply {
                        visibility = stopDownloadButtonVisibility
                    }
                    viewHolder.removeDownloadButton?.apply {
                        visibility = removeDownloadButtonVisibility
                    }
                    viewHolder.downloadProgressBar?.apply {
                        visibility = downloadProgressVisibility
                    }
                    // Passing 0 sets the percent to 0 and restores the full duration text.
                    updateProgressTime(viewHolder, 0)
                }
                // Stopping returns to the not-downloaded layout and clears playback progress, the
                // same as removal.
                R.id.episode_stop_download_button -> {
                    callback.onStopDownloadClicked(podcastEpisode)
                    downloadButtonVisibility = View.VISIBLE
                    stopDownloadButtonVisibility = View.INVISIBLE
                    removeDownloadButtonVisibility = View.INVISIBLE
                    downloadProgressVisibility = View.INVISIBLE
                    viewHolder.downloadButton?.apply {
                        visibility = downloadButtonVisibility
                    }
                    viewHolder.stopDownloadButton?.apply {
                        visibility = stopDownloadButtonVisibility }
                    viewHolder.removeDownloadButton?.apply {
                        visibility = removeDownloadButtonVisibility
                    }
                    viewHolder.downloadProgressBar?.apply {
                        visibility = downloadProgressVisibility
                    }
                    updateProgressTime(viewHolder, 0L)
                }

            }
        }
        // A null or blank image URL both count as missing and get the bundled fallback image.
        viewHolder.audioImage?.apply {
            if (!podcastEpisode.imageUrl.isNullOrBlank()) {
                Glide.with(viewHolder.view).loadImage(this, podcastEpisode.imageUrl!!, podcastEpisode.imageCacheKey, fallbackToAppIcon = true)
            } else {
                setImageResource(R.drawable.podcast_fallback_image)
            }
        }
        viewHolder.author?.apply {
            // For example, podcast title X and author Y give "X - Y"; a blank title gives just the
            // author, which may itself be null or blank; a blank author gives just the title.
            val authorText = if (!podcast?.title.isNullOrBlank() && !podcastEpisode.author.isNullOrBlank()) {
                "${podcast?.title} - ${podcastEpisode.author}"
            } else if (podcast?.title.isNullOrBlank()) {
                podcastEpisode.author
            } else if (podcastEpisode.author.isNullOrBlank()) {
                podcast?.title
            } else {
                ""
            }
            text = authorText
        }
        viewHolder.title?.apply {
            text = podcastEpisode.title
        }
        // Stored values are written back so a recycled holder shows this episode's state rather
        // than the previous episode's.
        viewHolder.progressBar?.apply {
            progress = progressPercent
        }
        viewHolder.playPauseButton?.apply {
            visibility = playButtonVisibility
            setImageResource(playIconRes)
            setOnClickListener(buttonOnClickListener)
        }
        viewHolder.bufferProgressBar?.apply {
            visibility = progressVisibility
        }
        viewHolder.information?.apply {
            text = durationText
        }
        viewHolder.downloadButton?.apply {
            setOnClickListener(buttonOnClickListener)
            visibility = downloadButtonVisibility
        }
        viewHolder.stopDownloadButton?.apply {
            setOnClickListener(buttonOnClickListener)
            visibility = stopDownloadButtonVisibility
        }
        viewHolder.removeDownloadButton?.apply {
            setOnClickListener(buttonOnClickListener)
            visibility = removeDownloadButtonVisibility
        }
        viewHolder.downloadProgressBar?.apply {
            progress = downloadProgress
            visibility = downloadProgressVisibility
        }

        // Disposes this episode's earlier subscriptions and those the holder still carries from
        // another episode, so events stop updating a holder that now shows another episode.
        subscription?.dispose()
        viewHolder.subscription?.dispose()
        subscription = CompositeDisposable().apply {
            // Player state is shared by all cards, so each card receives every change and compares
            // the event's audio id with its own episode id.
            add(audioPlayerHelper.observePlayerState().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Idle and Pause show the play icon on every card, whichever episode they
                    // concern.
                    when (it) {
                        AudioPlayerHelper.AudioPlayerState.Idle -> {
                            updatePlayPauseIcon(viewHolder, false)
                        }
                        is AudioPlayerHelper.AudioPlayerState.Buffering -> {
                            // A Buffering event for another episode hides this card's spinner.
                            updateBufferingState(viewHolder, it.audioId == podcastEpisode.id)
                        }
                        is AudioPlayerHelper.AudioPlayerState.Playing -> {
                            // Playing another episode switches this card back to the play icon.
                            updatePlayPauseIcon(viewHolder, it.audioId == podcastEpisode.id)
                        }
                        is AudioPlayerHelper.AudioPlayerState.Pause -> {
                            updatePlayPauseIcon(viewHolder, false)
                        }
                    }
                })
            // Only download progress of this episode is shown
            add(audioPlayerHelper.observeDownloadProgress()
                .subscribeOn(Schedulers.io())
                .filter { podcastEpisode.id == it.audioId }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    updateDownloadProgress(viewHolder, it.progress)
                })
        }
        // Kept on the holder so the next bind of this holder, possibly by another item, can
        // dispose it.
        viewHolder.subscription = subscription

    }

    /**
     * Ends any buffering display: hides the spinner, shows the button and picks the pause icon
     * while playing, play otherwise; playIconRes is only updated when the button exists.
     */
    private fun updatePlayPauseIcon(holder: KioskPodcastViewHolder, playing: Boolean) {
        progressVisibility = View.GONE
        playButtonVisibility = View.VISIBLE
        holder.playPauseButton?.apply {
            visibility = playButtonVisibility
            playIconRes = if (playing) {
                R.drawable.ic_pause_audio_white
            } else {
                R.drawable.ic_play_audio_white
            }
            setImageResource(playIconRes)
        }
        holder.bufferProgressBar?.apply {
            visibility = progressVisibility
        }
    }

    /**
     * While buffering, the spinner is shown and the play button hidden; when not buffering only
     * the spinner is hidden, and the button becomes visible again at the next updatePlayPauseIcon.
     */
    private fun updateBufferingState(holder: KioskPodcastViewHolder, buffering: Boolean) {
        progressVisibility = if (buffering) {
            View.VISIBLE
        } else {
            View.GONE
        }
        holder.bufferProgressBar?.apply {
            visibility = progressVisibility
        }

        if (progressVisibility == View.VISIBLE) {
            playButtonVisibility = View.INVISIBLE
            holder.playPauseButton?.apply {
                visibility = playButtonVisibility
            }
        }
    }

    /**
     * Takes the playback position in milliseconds, recomputes the percent and the information
     * text, and writes both to the holder; the click handlers call it with 0 after stop and
     * remove.
     */
    fun updateProgressTime(viewHolder: KioskPodcastViewHolder, progress: Long) {
        val totalDurationInMillis = podcastEpisode.durationUnit.toMillis(podcastEpisode.duration).toDouble()
        // For example 90 000 ms into a 300 000 ms episode gives 30; a zero or unknown duration
        // gives 0, as 0/0 is NaN, which roundToInt can't round.
        progressPercent = if (totalDurationInMillis > 0) ((progress.toDouble() / totalDurationInMillis) * 100).roundToInt() else 0

        // For example, a 300 second episode at 90 000 ms leaves 210 000 ms, which is 3 whole
        // minutes; at 270 000 ms it leaves 0 minutes, so 30 seconds is used instead, and either
        // text goes into the audio_duration_left string.
        durationText = if (progress > 0) {
            val leftDurationInMinutes = TimeUnit.MILLISECONDS.toMinutes(
                    podcastEpisode.durationUnit.toMillis(podcastEpisode.duration) - progress
            )
            val left = if (leftDurationInMinutes > 0) {
                appResources.getQuantityString(R.plurals.minutes, leftDurationInMinutes)
            } else {
                appResources.getQuantityString(R.plurals.seconds, TimeUnit.MILLISECONDS.toSeconds(
                        podcastEpisode.durationUnit.toMillis(podcastEpisode.duration) - progress
                ))
            }
            appResources.getString(R.string.audio_duration_left, left)
        } else {
            // With no progress the full duration is shown, as in the constructor, but converted
            // here with the episode's own duration unit.
            val durationInMinutes = podcastEpisode.durationUnit.toMinutes(podcastEpisode.duration)
            if (durationInMinutes > 0) {
                appResources.getQuantityString(R.plurals.minutes, durationInMinutes)
            } else {
                appResources.getQuantityString(R.plurals.seconds, podcastEpisode.durationUnit.toSeconds(podcastEpisode.duration))
            }
        } + " - ${episodeDateFormatter().format(podcastEpisode.publishedDate)}"

        viewHolder.progressBar?.apply {
            this.progress = progressPercent
        }
        viewHolder.information?.apply {
            text = durationText
        }
    }

    /**
     * For example, 0 shows the stop button with an indeterminate bar, 42 shows a determinate bar
     * at 42, and 100 hides the bar and stop button and shows the remove button.
     */
    private fun updateDownloadProgress(holder: KioskPodcastViewHolder, progress: Number) {
        downloadProgress = progress.toInt()
        downloadProgressVisibility = View.VISIBLE
        stopDownloadButtonVisibility = View.VISIBLE
        downloadButtonVisibility = View.INVISIBLE
        removeDownloadButtonVisibility = View.INVISIBLE
        if (downloadProgress == 100) {
            removeDownloadButtonVisibility = View.VISIBLE
            stopDownloadButtonVisibility = View.INVISIBLE
            downloadProgressVisibility = View.INVISIBLE
        }
        holder.downloadButton?.apply {
            visibility = downloadButtonVisibility
        }
        holder.stopDownloadButton?.apply {
            visibility = stopDownloadButtonVisibility
        }
        holder.removeDownloadButton?.apply {
            visibility = removeDownloadButtonVisibility
        }
        holder.downloadProgressBar?.apply {
            // Below 1 there is no measurable progress yet, so the bar animates instead of showing
            // a value.
            if (downloadProgress < 1) {
                isIndeterminate = true
            } else {
                isIndeterminate = false
                this.progress = downloadProgress
            }
            visibility = downloadProgressVisibility
        }
    }

}
