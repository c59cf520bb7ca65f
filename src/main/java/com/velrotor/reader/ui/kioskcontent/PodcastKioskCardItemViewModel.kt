/*
 * Fills a kiosk podcast card with the newest episodes and keeps the row of the playing episode up
 * to date. setupPodcastModule finds a feed url and configuration, taking them from its arguments,
 * the user's region or the kiosk itself. It loads the podcasts off the main thread, keeps the most
 * recent episodes and binds them to the shared adapter. Once items are shown, a poll every second
 * looks for the playing episode among them and refreshes that row's buffering state. The episode
 * items call back into this class for play, download and navigation, and those actions go through
 * the audio player manager.
 */
package com.velrotor.reader.ui.kioskcontent

import android.view.View
import androidx.core.view.isVisible
import com.velrotor.reader.R
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.audio.AudioRepository
import com.velrotor.reader.base.audio.utils.AudioPlayerManager
import com.velrotor.reader.base.exception.InvalidConfigurationException
import com.velrotor.reader.base.exception.NoInternetException
import com.velrotor.reader.base.model.AudioTrackingSource
import com.velrotor.reader.base.model.config.JSONHelper
import com.velrotor.reader.base.model.room.AudioItem
import com.velrotor.reader.base.model.room.PodcastEpisode
import com.velrotor.reader.base.navigator.Navigator
import com.velrotor.reader.base.utils.AppConfig
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.base.utils.UserConfig
import com.velrotor.reader.base.utils.android.audioConfiguration
import com.velrotor.reader.base.utils.android.audioUrl
import com.velrotor.reader.base.utils.android.kioskId
import com.velrotor.reader.base.utils.android.regionId
import com.velrotor.reader.base.utils.android.regions
import com.velrotor.reader.base.utils.extensions.setMargin
import com.velrotor.reader.mvvm.core.DialogHelper
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import org.json.JSONObject

class PodcastKioskCardItemViewModel(
    private val appResources: AppResources,
    private val audioRepository: AudioRepository,
    private val audioPlayerHelper: AudioPlayerHelper,
    private val audioPlayerManager: AudioPlayerManager,
    private val navigator: Navigator
) : BaseViewModel<Any>(), KioskPodcastCardCallback {

    /**
     * Holds the one-second polling subscription from highlightPlayingEpisode. It is disposed
     * before a new poll is stored, so this field never holds two polls at once.
     */
    private var refreshJob: Disposable? = null

    private val adapter = PodcastKioskListAdapter().apply {
        // Stable ids let highlightPlayingEpisode find a row with findViewHolderForItemId.
        setHasStableIds(true)
    }

    /**
     * One listener is shared by every binding. Only the show-all button id leads to navigation,
     * and any other view id is ignored.
     */
    private val showAllClickListener = View.OnClickListener { view ->
        when (view.id) {
            R.id.podcast_card_show_all -> navigator.openPodcasts()
        }
    }

    fun getAdapter(): PodcastKioskListAdapter = adapter

    fun getAppResources(): AppResources = appResources

    override fun onDownloadClicked(episode: PodcastEpisode) {
        // The download runs on the io scheduler and reports back on the main thread. Completion
        // needs no reaction.
        audioPlayerManager.download(episode, AudioTrackingSource.AudioUniverse)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Action {},
                Consumer {
                    // A cancelled login is just logged, while a missing connection shows the network
                    // error dialog. Any other error is logged as an error.
                    when {
                        it is CancellationException -> {
                            Logging.debug(this, "onDownloadClicked: User canceled login")
                        }

                        it is NoInternetException -> {
                            dialogHelper?.showErrorDialog(R.string.network_error, R.string.no_network)?.subscribe()
                        }

                        else -> Logging.error(this, "onDownloadClicked: download failed", it)
                    }
                }
            )
    }

    override fun onEpisodeAction(episode: PodcastEpisode) {
        audioPlayerManager.showEpisode(episode)
    }

    /**
     * Holds the current feed subscription. setupPodcastModule disposes it before doing anything
     * else, so an earlier feed cannot fill the adapter after the card is bound again.
     */
    private var podcastModuleJob: Disposable? = null

    fun setupPodcastModule(
        kioskConfiguration: String?,
        elementUrl: String?,
        elementTitle: String?,
        viewHolder: PodcastCardViewHolder
    ) {
        // A null title falls back to the resource string. A blank title is kept as it is.
        val title = elementTitle ?: appResources.getString(R.string.kiosk_podcast_card_title)
        viewHolder.titleView?.text = title
        viewHolder.showAllButton?.text = appResources.getString(R.string.kiosk_podcast_card_show_all)
        viewHolder.showAllButton?.setOnClickListener(showAllClickListener)
        viewHolder.recyclerView?.adapter = adapter

        // These are copies because the region and kiosk lookups below may replace them.
        var configuration = kioskConfiguration
        var url = elementUrl
        val regionObj = AppConfig.getInstance().configuration.currentKiosk
        // A non-blank element url skips every lookup, even when the configuration is null. The
        // check before loading then decides.
        if (url.isNullOrBlank()) {
            // Look up the audio setup for the user's current region
            val currentRegionId = UserConfig.getRegionId(regionObj.kioskId())
            // A region id of -1 skips the region search.
            if (currentRegionId != -1) {
                // The loop never breaks. If several regions share the id, the last one with an
                // audio object wins, and it replaces both values even when they come back empty.
                for (elementObj in JSONHelper.iterator(regionObj.regions())) {
                    if (elementObj.regionId() != currentRegionId) continue

                    val audio = elementObj.opt("audio") as JSONObject?
                    if (audio != null) {
                        configuration = audio.audioConfiguration()
                        url = audio.audioUrl()
                    }
                }
            }

            // If we still didn't find a setup, look for the general setup for the current kiosk
            if (currentRegionId == -1 || (url.isNullOrBlank() && configuration.isNullOrBlank())) {
                // Kiosk-level audio is used when there is no region id, or when the region search
                // left both values blank. If only one of the two is blank, this branch is skipped
                // and the check below rejects the setup.
                val audio = regionObj.opt("audio") as JSONObject?
                if (audio != null) {
                    configuration = audio.audioConfiguration()
                    url = audio.audioUrl()
                }
            }
        }

        // Disposing before the validity check means an invalid setup also cancels the earlier
        // feed.
        podcastModuleJob?.dispose()

        if (configuration.isNullOrBlank() || url.isNullOrBlank()) {
            // Debug builds fail loudly. Release builds return and leave the card as it was last
            // bound.
            if (appResources.isDebugBuild()) {
                throw InvalidConfigurationException(
                    "Podcast module for kiosk with id '${regionObj.kioskId()}' is invalid. Maybe you have setup " +
                        "a module which tries to use the general AudioObject, but the kiosk doesn't contain one? " +
                        "See the README (Use the kiosk/region feed) in the audio feature module for help."
                )
            }
            return
        }

        // The map runs on the io scheduler. It merges the episodes of all returned feeds, sorts
        // them newest first by publishDate and keeps the count from the integer resource. For
        // example, feeds with 3 and 4 episodes and a limit of 5 give the 5 most recent of the 7.
        podcastModuleJob = audioRepository.getPodcasts(url, configuration)
            .subscribeOn(Schedulers.io())
            .map {
                Logging.info(this, "Setting podcasts feed for $url/$configuration. Found ${it.map { it.title }}")
                val episodes = ArrayList<PodcastEpisode>()
                it.forEach { audioElementFeed ->
                    episodes.addAll(audioElementFeed.episodes)
                }
                episodes
                    .sortedByDescending { it.publishDate }
                    .take(appResources.getInteger(R.integer.amount_of_podcast_episodes_in_kiosk_card))
            }.observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer<List<PodcastEpisode>> { episodes ->
                    if (episodes.isEmpty()) {
                        // When nothing is found, the adapter is cleared, the content is hidden and
                        // the margin is set to zero, so the card takes no space.
                        adapter.setItems(emptyList())
                        viewHolder.contentContainer?.isVisible = false
                        viewHolder.cardView?.setMargin(0)
                    } else {
                        viewHolder.contentContainer?.isVisible = true
                        val cardMargins = appResources.getDimensionPixelSize(R.dimen.card_margin)
                        viewHolder.cardView?.setMargin(cardMargins)
                        Logging.info(this, "Found these episodes to show ${episodes.map { it.title }}")
                        // Each item looks up its podcast in the repository by podcastId on the
                        // main thread and uses this view model as its callback.
                        val items = episodes.map { episode ->
                            PodcastKioskItem(
                                podcastEpisode = episode,
                                podcast = audioRepository.getPodcast(episode.podcastId),
                                appResources = appResources,
                                audioPlayerHelper = audioPlayerHelper,
                                podcastKioskCardCallback = this
                            )
                        }

                        adapter.setItems(items)
                        // Polling starts only after the items are set, and it starts again with
                        // the new list after each successful load.
                        highlightPlayingEpisode(items, viewHolder)
                    }
                },
                Consumer {
                    // A failed load leaves the card hidden and empty, the same as an empty result.
                    Logging.error(this, "Failed to setup podcast card in kiosk with configuration $url/$configuration", it)
                    viewHolder.contentContainer?.isVisible = false
                    viewHolder.cardView?.setMargin(0)
                    adapter.setItems(emptyList())
                }
            )
        // The subscription is also passed to addDisposable.
        podcastModuleJob?.let { addDisposable(it) }
    }

    private fun highlightPlayingEpisode(items: List<PodcastKioskItem>, viewHolder: PodcastCardViewHolder) {
        refreshJob?.dispose()
        // Each tick the filter reads the current audio item and drops the tick unless one of the
        // listed episodes matches it by id.
        refreshJob = Observable.interval(1L, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .filter {
                val playingItem = audioPlayerHelper.currentAudioItem
                items.find { item -> item.podcastEpisode.id == playingItem?.id } != null
            }.map {
                val playingItem = audioPlayerHelper.currentAudioItem
                // A list, empty when the playing item changed since the filter: RxJava rejects a
                // null here.
                listOfNotNull(items.find { item ->
                    item.podcastEpisode.id == playingItem?.id
                })
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { found ->
                // Update the state of the episode that is currently playing
                found.firstOrNull()?.let {
                    // The row is looked up with the episode's hashCode as the item id. The result
                    // is null when that row is not laid out or is not a KioskPodcastViewHolder.
                    val currentViewHolder = viewHolder
                        .recyclerView?.findViewHolderForItemId(it.podcastEpisode.hashCode().toLong()) as? PodcastKioskListAdapter.KioskPodcastViewHolder
                    // The buffering state is updated only when the repository has an audio item
                    // for the episode and its row is on screen.
                    audioRepository.getAudioItem(it.podcastEpisode.id)?.let { episodeDownloadState ->
                        if (currentViewHolder != null) {
                            it.updateBufferingState(currentViewHolder, episodeDownloadState.state)
                        }
                    }
                }
            }
        refreshJob?.let { addDisposable(it) }
    }

    override fun onPlayClick(audioItem: AudioItem) {
        // The dialog helper is handed to the play call. Only cancellation and a missing connection
        // get a reaction here, and any other error produces none.
        audioPlayerManager.play(audioItem, AudioTrackingSource.AudioUniverse, dialogHelper)
            .subscribe(
                Action {},
                Consumer {
                    when {
                        it is CancellationException -> {
                            Logging.debug(this, "onPlayClicked: User canceled login")
                        }

                        it is NoInternetException -> {
                            dialogHelper?.showErrorDialog(R.string.network_error, R.string.no_network)?.subscribe()
                        }
                    }
                }
            )
    }

    /**
     * This does the same as onEpisodeAction: both open the episode through showEpisode.
     */
    override fun onEpisodeClicked(episode: PodcastEpisode) {
        audioPlayerManager.showEpisode(episode)
    }
}
