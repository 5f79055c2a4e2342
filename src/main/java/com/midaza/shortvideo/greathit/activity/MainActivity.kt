/*
 * Shows the app's songs in two lists: a horizontal row of guessing pages and a vertical practise
 * list, both given the same list parsed from a raw JSON resource. Answers on a guessing page come
 * back through the adapter's listener. Each of them bumps counters kept in PreferenceUtils, and
 * then that page is redrawn.
 */
package com.midaza.shortvideo.greathit.activity

import android.app.Activity
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blizzard.tool.utils.PreferenceUtils
import com.midaza.shortvideo.greathit.R
import com.midaza.shortvideo.greathit.VideoBean
import com.midaza.shortvideo.greathit.adapter.PractiseAdapter
import com.midaza.shortvideo.greathit.adapter.SongGuessingPageAdapter
import org.json.JSONArray

class MainActivity : Activity(), SongGuessingPageAdapter.AnswerListener {

    private val songGuessingAdapter = SongGuessingPageAdapter()
    private val practiseAdapter = PractiseAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val songs = readSongs()
        songGuessingAdapter.setListener(this)
        songGuessingAdapter.addVideos(songs)
        practiseAdapter.addVideos(songs)
        findViewById<RecyclerView>(R.id.rv_song_guessing).apply {
            layoutManager = LinearLayoutManager(this@MainActivity, LinearLayoutManager.HORIZONTAL, false)
            adapter = songGuessingAdapter
        }
        findViewById<RecyclerView>(R.id.rv_practise).apply {
            layoutManager = LinearLayoutManager(this@MainActivity)
            adapter = practiseAdapter
        }
    }

    override fun onResume() {
        super.onResume()
        // A song learned in PractiseAct shows as done on return.
        practiseAdapter.notifyItemRangeChanged(0, practiseAdapter.itemCount)
    }

    override fun onAnswerRight(position: Int) = countAnswer(position, true)

    override fun onAnswerWrong(position: Int) = countAnswer(position, false)

    /**
     * Every call adds one to the answered total, and a right answer also adds one to the right
     * total, so starting from 4 and 2 a right answer leaves 5 and 3. The page is then rebound so
     * it draws its new state.
     */
    private fun countAnswer(position: Int, right: Boolean) {
        PreferenceUtils.putInt("key_greathit_answer_num", PreferenceUtils.getInt("key_greathit_answer_num", 0) + 1)
        if (right) {
            PreferenceUtils.putInt("key_greathit_answer_right_num", PreferenceUtils.getInt("key_greathit_answer_right_num", 0) + 1)
        }
        songGuessingAdapter.notifyItemChanged(position)
    }

    private fun readSongs(): List<VideoBean> {
        // The whole resource is read as text and parsed in one go. A missing key or a value of the
        // wrong type in any entry makes getInt or getString throw, and that fails onCreate.
        val songs = JSONArray(resources.openRawResource(R.raw.songs).bufferedReader().use { it.readText() })
        return (0 until songs.length()).map {
            val song = songs.getJSONObject(it)
            VideoBean(
                song.getInt("id"), song.getString("title"), song.getString("options"),
                song.getString("answer"), song.getString("sourceUrl")
            )
        }
    }
}
