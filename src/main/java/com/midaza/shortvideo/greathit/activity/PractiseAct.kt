package com.midaza.shortvideo.greathit.activity

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import com.blizzard.tool.utils.PreferenceUtils
import com.midaza.shortvideo.greathit.R
import com.midaza.shortvideo.greathit.VideoBean
import unnamed.AudioPlayer

/** Plays the song that was tapped in the practise list; a clip played through counts the song as learned. */
class PractiseAct : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_practise)
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        val videos = intent.getSerializableExtra("bean") as ArrayList<VideoBean>
        val video = videos[intent.getIntExtra("position", 0)]
        findViewById<TextView>(R.id.tv_title).text = video.title
        AudioPlayer.play(video.sourceUrl, {
            PreferenceUtils.putBoolean("key_is_learn_song" + video.id, true)
            AudioPlayer.release()
        }, true)
    }
}
