/*
 * Shows two-option guessing questions, one per item, where each item's options string is split
 * into two answer buttons and a CD image toggles audio playback of the item's sourceUrl through
 * AudioPlayer. Picking an option marks it right or wrong against the item's answer and stores the
 * choice on the item as isAnswer (0 none, 1 first, 2 second), so a later rebind redraws the same
 * result. The answered and correct counts are only read from preferences here, for display and for
 * the 100 limit, and each accepted answer is reported to the AnswerListener registered with
 * setListener. Option taps on every item share one one-second throttle held in last.
 */
package com.midaza.shortvideo.greathit.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blizzard.tool.utils.PreferenceUtils
import com.midaza.shortvideo.greathit.R
import com.midaza.shortvideo.greathit.VideoBean
import com.xm.ark.base.utils.toast.ToastUtils
import unnamed.AudioPlayer

class SongGuessingPageAdapter : RecyclerView.Adapter<SongGuessingPageAdapter.viewHolder>() {

    /**
     * Time in ms of the last accepted option tap, shared by all items and both options; starting
     * at 0 lets the first tap pass.
     */
    private var last = 0L
    private val videos = ArrayList<VideoBean>()
    /**
     * Stays null until setListener is called; callbacks are skipped while it is null.
     */
    private var listener: AnswerListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): viewHolder {

        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.song_guessing_page_item, parent, false)
        return viewHolder(view)
    }

    /**
     * Positions outside 0 until itemCount throw IndexOutOfBoundsException.
     */
    fun getVideo(position: Int): VideoBean {
        return videos[position]
    }

    override fun onBindViewHolder(holder: viewHolder, position: Int) {

        // Splits on either comma or semicolon, so "A,B" and "A;B" both give ["A", "B"]; with fewer
        // than two parts the option texts are not set on this bind.
        val list = videos[position].options.split(",", ";")
        if(list.size>1){
            holder.firstOptionView.text = list[0]
            holder.secondOptionView.text = list[1]
        }

        // The paused image is set on every bind whatever isPlay holds.
        holder.cdImage.setImageResource(R.mipmap.img_cd_pause)
        holder.rightNumView.text = "猜对数:${PreferenceUtils.getInt("key_greathit_answer_right_num", 0)}"
        // Shows the stored answered count plus one, e.g. 4 answered shows "5".
        holder.questionNumView.text = "${PreferenceUtils.getInt("key_greathit_answer_num", 0) + 1}"

        // Restores an earlier choice: the chosen option gets white text and the right or wrong
        // background by comparing its shown text with answer, and the other option is reset to
        // normal. Every branch sets both options, so recycled holders carry no stale styling.
        if (videos[position].isAnswer == 1) { //选中第一项
            holder.firstOptionView.setTextColor(Color.parseColor("#ffffff"))
            if (holder.firstOptionView.text == videos[position].answer) {
                holder.firstOptionView.setBackgroundResource(R.drawable.shape_bg_item_right)
                holder.firstCorrectIcon.visibility = View.VISIBLE
            } else {
                holder.firstCorrectIcon.visibility = View.GONE
                holder.firstOptionView.setBackgroundResource(R.drawable.shape_bg_item_wrong)
            }
            holder.secondOptionView.setTextColor(Color.parseColor("#333333"))
            holder.secondCorrectIcon.visibility = View.GONE
            holder.secondOptionView.setBackgroundResource(R.drawable.shape_bg_item_normal)
        } else if (videos[position].isAnswer == 2) { //选中第二项
            holder.secondOptionView.setTextColor(Color.parseColor("#ffffff"))
            if (holder.secondOptionView.text == videos[position].answer) {
                holder.secondOptionView.setBackgroundResource(R.drawable.shape_bg_item_right)
                holder.secondCorrectIcon.visibility = View.VISIBLE
            } else {
                holder.secondCorrectIcon.visibility = View.GONE
                holder.secondOptionView.setBackgroundResource(R.drawable.shape_bg_item_wrong)
            }
            holder.firstOptionView.setTextColor(Color.parseColor("#333333"))
            holder.firstCorrectIcon.visibility = View.GONE
            holder.firstOptionView.setBackgroundResource(R.drawable.shape_bg_item_normal)
        } else {
            holder.firstOptionView.setTextColor(Color.parseColor("#333333"))
            holder.secondOptionView.setTextColor(Color.parseColor("#333333"))
            holder.firstCorrectIcon.visibility = View.GONE
            holder.secondCorrectIcon.visibility = View.GONE
            holder.firstOptionView.setBackgroundResource(R.drawable.shape_bg_item_normal)
            holder.secondOptionView.setBackgroundResource(R.drawable.shape_bg_item_normal)
        }

        // When not playing, shows the play image, sets isPlay and starts the URL; the lambda given
        // to play resets the image and flag and releases the player. When already playing, stop
        // resets the same image and flag.
        holder.cdImage.setOnClickListener {
            if (!videos[position].isPlay) {
                holder.cdImage.setImageResource(R.mipmap.img_cd_play)
                videos[position].isPlay = true
                AudioPlayer.play(videos[position].sourceUrl, { player ->
                    holder.cdImage.setImageResource(R.mipmap.img_cd_pause)
                    videos[position].isPlay = false
                    AudioPlayer.release()
                }, true)
            } else {
                AudioPlayer.stop()
                holder.cdImage.setImageResource(R.mipmap.img_cd_pause)
                videos[position].isPlay = false
            }
        }

        holder.firstOptionView.setOnClickListener {
            // A tap within 1000 ms of the last accepted one anywhere in the list is ignored, e.g.
            // accepted at 10000 ms, a tap at 10600 is dropped and one at 11000 passes.
            if (System.currentTimeMillis() - last >= 1000) {
                // Only an unanswered item reacts, so a question takes one answer. last is updated
                // only here, so taps on answered items do not restart the throttle.
                if (videos[position].isAnswer == 0) {
                    last = System.currentTimeMillis()
                    // At 100 or more stored answers a toast is shown, but the choice is still
                    // recorded and drawn; only the listener calls below are held back by the
                    // under-100 checks.
                    if (PreferenceUtils.getInt("key_greathit_answer_num", 0) >= 100) {
                        ToastUtils.showSingleToast(holder.itemView.context, "题目已答完")
                    }
                    videos[position].isAnswer = 1
                    holder.firstOptionView.setTextColor(Color.parseColor("#ffffff"))
                    // Correctness compares the text held by the option view with answer, so it
                    // depends on the split above yielding exactly the answer string.
                    if (holder.firstOptionView.text == videos[position].answer) {
                        holder.firstOptionView.setBackgroundResource(R.drawable.shape_bg_item_right)
                        holder.firstCorrectIcon.visibility = View.VISIBLE

                        if (PreferenceUtils.getInt("key_greathit_answer_num", 0) < 100) {
                            listener?.onAnswerRight(position)
                        }
                    } else {
                        holder.firstCorrectIcon.visibility = View.GONE
                        holder.firstOptionView.setBackgroundResource(R.drawable.shape_bg_item_wrong)

                        if (PreferenceUtils.getInt("key_greathit_answer_num", 0) < 100) {
                            listener?.onAnswerWrong(position)
                        }
                    }
                    holder.secondCorrectIcon.visibility = View.GONE
                    holder.secondOptionView.setBackgroundResource(R.drawable.shape_bg_item_normal)
                }
            }
        }

        // Same flow as the first option's handler, with isAnswer 2 and the first and second views
        // swapped.
        holder.secondOptionView.setOnClickListener {
            if (System.currentTimeMillis() - last >= 1000) {
                if (videos[position].isAnswer == 0) {
                    last = System.currentTimeMillis()
                    if (PreferenceUtils.getInt("key_greathit_answer_num", 0) >= 100) {
                        ToastUtils.showSingleToast(holder.itemView.context, "题目已答完")
                    }
                    videos[position].isAnswer = 2
                    holder.secondOptionView.setTextColor(Color.parseColor("#ffffff"))
                    if (holder.secondOptionView.text == videos[position].answer) {
                        holder.secondOptionView.setBackgroundResource(R.drawable.shape_bg_item_right)
                        holder.secondCorrectIcon.visibility = View.VISIBLE

                        if (PreferenceUtils.getInt("key_greathit_answer_num", 0) < 100) {
                            listener?.onAnswerRight(position)
                        }
                    } else {
                        holder.secondCorrectIcon.visibility = View.GONE
                        holder.secondOptionView.setBackgroundResource(R.drawable.shape_bg_item_wrong)

                        if (PreferenceUtils.getInt("key_greathit_answer_num", 0) < 100) {
                            listener?.onAnswerWrong(position)
                        }
                    }
                    holder.firstCorrectIcon.visibility = View.GONE
                    holder.firstOptionView.setBackgroundResource(R.drawable.shape_bg_item_normal)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return videos.size
    }

    /**
     * Appends, then notifies only the new range starting at the old size, e.g. 10 existing plus 5
     * new notifies 10 to 14.
     */
    fun addVideos(list: List<VideoBean>) {
        val start = videos.size
        videos.addAll(list)
        notifyItemRangeInserted(start, list.size)
    }

    /**
     * Replaces any earlier listener; only one is held.
     */
    fun setListener(listener: AnswerListener) {
        this.listener = listener
    }

    /**
     * Returns the backing list itself behind a read-only type, so callers see later additions and
     * can change the items' fields.
     */
    fun getVideos(): List<VideoBean> {
        return videos
    }

    /**
     * Called from an option tap with the item's position, after the choice is recorded, and only
     * while the stored answered count is below 100.
     */
    interface AnswerListener {
        fun onAnswerWrong(position: Int)
        fun onAnswerRight(position: Int)
    }

    /**
     * Looks up all row views once per inflated item so each bind reuses them.
     */
    inner class viewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val firstOptionView: TextView = itemView.findViewById(R.id.tv_answer_first)
        val secondOptionView: TextView = itemView.findViewById(R.id.tv_answer_second)
        val questionNumView: TextView = itemView.findViewById(R.id.tv_question_num)
        val rightNumView: TextView = itemView.findViewById(R.id.tv_right_num)
        val firstCorrectIcon: ImageView = itemView.findViewById(R.id.iv_correct_first)
        val secondCorrectIcon: ImageView = itemView.findViewById(R.id.iv_correct_second)
        val cdImage: ImageView = itemView.findViewById(R.id.iv_cd_img)
    }
}
