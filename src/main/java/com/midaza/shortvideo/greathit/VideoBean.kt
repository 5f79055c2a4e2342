package com.midaza.shortvideo.greathit

import java.io.Serializable

/** One song: the clip at [sourceUrl] and the two [options] of its guessing page, one of them the [answer]. */
class VideoBean(
    val id: Int,
    val title: String,
    val options: String,
    val answer: String,
    val sourceUrl: String,
) : Serializable {
    /** 0 while unanswered, 1 when the first option was chosen, 2 when the second was. */
    var isAnswer = 0
    var isPlay = false
}
