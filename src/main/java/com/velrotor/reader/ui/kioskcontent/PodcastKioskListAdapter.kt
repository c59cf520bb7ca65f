/*
 * Adapts a list of PodcastKioskItem to a RecyclerView. Each row inflates the kiosk podcast layout
 * once, and binding hands the row's holder to the item at that position, which fills the views and
 * attaches its listeners and subscriptions. The holder caches its views and keeps the
 * subscriptions of its last bind so that the next bind, by whichever item, can dispose them first.
 */
package com.velrotor.reader.ui.kioskcontent

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velrotor.reader.R
import io.reactivex.disposables.Disposable

class PodcastKioskListAdapter : RecyclerView.Adapter<PodcastKioskListAdapter.KioskPodcastViewHolder>() {

    /**
     * Replaced as a whole by setItems, never changed in place.
     */
    private var items: List<PodcastKioskItem> = listOf()

    override fun onBindViewHolder(holder: KioskPodcastViewHolder, position: Int) {
        items[position].onBindView(holder)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Derived from the episode's hashCode, so episodes with equal hashes share an id.
     */
    override fun getItemId(position: Int): Long {
        return items[position].getPodcastEpisode.hashCode().toLong()
    }

    /**
     * Every visible row is rebound, so each item resubscribes and disposes the subscriptions its
     * holder still carries.
     */
    fun setItems(newListOfViewModels: List<PodcastKioskItem>) {
        items = newListOfViewModels
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): KioskPodcastViewHolder {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.kiosk_podcast_audio_item, parent, false)
        return KioskPodcastViewHolder(view)
    }

    // Views of an unexpected type are treated as missing
    inner class KioskPodcastViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Views are looked up once when the holder is created, not on every bind; items skip any
         * view that is null.
         */
        val audioImage: ImageView? = view.findViewById<View>(R.id.audio_image) as? ImageView
        val progressBar: ProgressBar? = view.findViewById<View>(R.id.progress_of_audio_item) as? ProgressBar
        val downloadProgressBar: ProgressBar? = view.findViewById<View>(R.id.progress_of_audio_download) as? ProgressBar
        val playPauseButton: ImageView? = view.findViewById<View>(R.id.audio_play_pause_button) as? ImageView
        val title: TextView? = view.findViewById<View>(R.id.audio_title) as? TextView
        val author: TextView? = view.findViewById<View>(R.id.audio_author) as? TextView
        val information: TextView? = view.findViewById<View>(R.id.audio_information) as? TextView
        val downloadButton: ImageView? = view.findViewById<View>(R.id.episode_download_button) as? ImageView
        val stopDownloadButton: ImageView? = view.findViewById<View>(R.id.episode_stop_download_button) as? ImageView
        val removeDownloadButton: ImageView? = view.findViewById<View>(R.id.episode_remove_download) as? ImageView
        val bufferProgressBar: ProgressBar? = view.findViewById<View>(R.id.episode_buffer) as? ProgressBar
        /** The subscriptions of the episode last bound to this holder. */
        var subscription: Disposable? = null
    }
}
