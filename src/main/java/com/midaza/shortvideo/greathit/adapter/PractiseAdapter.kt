/*
 * Shows a numbered list of practice items, each with a title and a button whose label and
 * background depend on a boolean stored in preferences for that item. Items are only ever appended
 * through addVideos, which notifies only the newly added range. Tapping an item's button opens
 * PractiseAct and passes it the whole list together with the tapped index.
 */
package com.midaza.shortvideo.greathit.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blizzard.tool.utils.PreferenceUtils
import com.midaza.shortvideo.greathit.R
import com.midaza.shortvideo.greathit.VideoBean
import com.midaza.shortvideo.greathit.activity.PractiseAct

class PractiseAdapter : RecyclerView.Adapter<PractiseAdapter.viewHolder>() {

    /**
     * Only appended to, through addVideos; nothing in this class removes or reorders entries.
     */
    private val videos = ArrayList<VideoBean>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): viewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.practise_adapter_item, parent, false)
        return viewHolder(view)
    }

    override fun onBindViewHolder(holder: viewHolder, position: Int) {

        // The key is the prefix joined with the item id, e.g. id 7 reads "key_is_learn_song7"; a
        // missing key counts as false. Both branches set text and background, so a recycled holder
        // never keeps the previous row's look.
        if (PreferenceUtils.getBoolean("key_is_learn_song" + videos[position].id, false)) {
            holder.goNextView.text = "已完成"
            holder.goNextView.setBackgroundResource(R.drawable.shape_e7d8ff_crn18)
        } else {
            holder.goNextView.text = "去完成"
            holder.goNextView.setBackgroundResource(R.drawable.shape_b284fc_crn18)
        }
        holder.goNextView.setOnClickListener {
            val intent = Intent(holder.itemView.context, PractiseAct::class.java)
            // The full list goes along with the tapped index, so the receiver gets both the
            // entries and which one was chosen.
            intent.putExtra("bean", videos)
            intent.putExtra("position", position)
            holder.itemView.context.startActivity(intent)
        }
        holder.titleView.text = videos[position].title
        // Numbering is 1-based: position 0 shows "1".
        holder.numView.text = (position + 1).toString()
    }

    override fun getItemCount(): Int {
        return videos.size
    }

    fun addVideos(list: List<VideoBean>) {
        // start is the size before appending, e.g. 5 existing plus 3 new notifies positions 5 to 7
        // only.
        val start = videos.size
        videos.addAll(list)
        notifyItemRangeInserted(start, list.size)
    }

    inner class viewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val goNextView: TextView = itemView.findViewById(R.id.tv_go_next)
        val titleView: TextView = itemView.findViewById(R.id.tv_title)
        val numView: TextView = itemView.findViewById(R.id.tv_num)
    }
}
