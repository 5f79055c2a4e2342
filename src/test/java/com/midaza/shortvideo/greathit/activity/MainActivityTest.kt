/*
 * Drives MainActivity and PractiseAct under Robolectric. Each test starts the app from its launch
 * intent, scrolls a list to a row, taps views on it and checks texts, drawables and the counters
 * and flags in PreferenceUtils. Time only moves when idle advances the main looper's clock, so a
 * test decides exactly when a 1000 ms clip ends or when enough time has passed between answers.
 * Values written to PreferenceUtils before launch show up in the lists, because the Application
 * has already run PreferenceUtils.init when a test body starts.
 */
package com.midaza.shortvideo.greathit.activity

import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blizzard.tool.utils.PreferenceUtils
import com.midaza.shortvideo.greathit.R
import com.midaza.shortvideo.greathit.VideoBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Before
    fun clips() {
        for (id in 1..3) {
            // Registers clips 1 to 3 as lasting 1000 ms with no preparation delay. The half-second
            // checks in the practise test and the final wait in the disc test depend on that
            // length.
            ShadowMediaPlayer.addMediaInfo(
                DataSource.toDataSource("https://media.example.com/clips/$id.mp3"), ShadowMediaPlayer.MediaInfo(1000, 0)
            )
        }
    }

    /** Starts the app as its launcher does. */
    private fun launch() = RuntimeEnvironment.getApplication().let { app ->
        Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
    }

    /**
     * With the default of 0, this only runs tasks that are already due. A larger value moves the
     * clock on and runs whatever falls due within that time.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun MainActivity.row(list: Int, position: Int): View {
        val recyclerView = findViewById<RecyclerView>(list)
        // Scrolling and then idling lets the list lay out the row. Without a bound view holder at
        // that position, the !! throws.
        recyclerView.scrollToPosition(position)
        idle()
        return recyclerView.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun View.tap(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    /**
     * Drawables are compared by the resource id they were created from, not by their pixels.
     */
    private fun View.backgroundOf(id: Int) = shadowOf(findViewById<View>(id).background).createdFromResId

    private fun View.imageOf(id: Int) = shadowOf(findViewById<ImageView>(id).drawable).createdFromResId

    private fun View.visibilityOf(id: Int) = findViewById<View>(id).visibility

    @Test
    fun startShowsTheSongsInBothLists() {
        val activity = launch().get()
        // Both adapters hold the three parsed songs.
        assertEquals(3, activity.findViewById<RecyclerView>(R.id.rv_song_guessing).adapter!!.itemCount)
        assertEquals(3, activity.findViewById<RecyclerView>(R.id.rv_practise).adapter!!.itemCount)
        // The third song's title is also the first option on its guessing page.
        assertEquals("晴天", activity.row(R.id.rv_practise, 2).text(R.id.tv_title))
        assertEquals("晴天", activity.row(R.id.rv_song_guessing, 2).text(R.id.tv_answer_first))
    }

    @Test
    fun practiseListNumbersRowsAndShowsWhatIsLearned() {
        // The flag for song id 2 is stored before launch, so the second practise row must already
        // read as done.
        PreferenceUtils.putBoolean("key_is_learn_song2", true)
        val activity = launch().get()
        val first = activity.row(R.id.rv_practise, 0)
        // Row numbers count from 1 while positions count from 0.
        assertEquals("1", first.text(R.id.tv_num))
        assertEquals("月亮代表我的心", first.text(R.id.tv_title))
        assertEquals("去完成", first.text(R.id.tv_go_next))
        assertEquals(R.drawable.shape_b284fc_crn18, first.backgroundOf(R.id.tv_go_next))
        val second = activity.row(R.id.rv_practise, 1)
        assertEquals("2", second.text(R.id.tv_num))
        assertEquals("已完成", second.text(R.id.tv_go_next))
        assertEquals(R.drawable.shape_e7d8ff_crn18, second.backgroundOf(R.id.tv_go_next))
    }

    @Test
    fun goToPractiseOpensPractiseActWithTheListAndTheIndex() {
        val activity = launch().get()
        activity.row(R.id.rv_practise, 1).tap(R.id.tv_go_next)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(PractiseAct::class.java.name, intent.component!!.className)
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        assertEquals(listOf(1, 2, 3), (intent.getSerializableExtra("bean") as List<VideoBean>).map { it.id })
        assertEquals(1, intent.getIntExtra("position", -1))
    }

    @Test
    fun practiseLearnsTheSongOnceItsClipHasPlayedThrough() {
        val main = launch()
        main.get().row(R.id.rv_practise, 1).tap(R.id.tv_go_next)
        // Pausing and stopping the main screen mimics leaving it, so that restarting it later goes
        // through onResume.
        main.pause().stop()
        val practise = Robolectric.buildActivity(PractiseAct::class.java, shadowOf(main.get()).nextStartedActivity).setup()
        assertEquals("小幸运", practise.get().findViewById<TextView>(R.id.tv_title).text.toString())
        // Halfway through the 1000 ms clip the song is not learned yet. After another 500 ms the
        // completion listener has stored the flag.
        idle(500)
        assertEquals(false, PreferenceUtils.getBoolean("key_is_learn_song2", false))
        idle(500)
        assertEquals(true, PreferenceUtils.getBoolean("key_is_learn_song2", false))
        practise.pause().stop().destroy()
        // Coming back runs onResume, which rebinds the rows: only row 1 changes, and row 0 stays
        // undone.
        main.restart().start().resume()
        assertEquals("已完成", main.get().row(R.id.rv_practise, 1).text(R.id.tv_go_next))
        assertEquals("去完成", main.get().row(R.id.rv_practise, 0).text(R.id.tv_go_next))
    }

    @Test
    fun guessingPageSplitsItsOptionsAndShowsTheCounters() {
        // With 4 answered and 2 right stored, the page shows question number 5, one more than the
        // answered total, and the right count as 2.
        PreferenceUtils.putInt("key_greathit_answer_num", 4)
        PreferenceUtils.putInt("key_greathit_answer_right_num", 2)
        val activity = launch().get()
        val comma = activity.row(R.id.rv_song_guessing, 0)
        assertEquals("月亮代表我的心", comma.text(R.id.tv_answer_first))
        assertEquals("甜蜜蜜", comma.text(R.id.tv_answer_second))
        assertEquals("5", comma.text(R.id.tv_question_num))
        assertEquals("猜对数:2", comma.text(R.id.tv_right_num))
        val semicolon = activity.row(R.id.rv_song_guessing, 1)
        // The second song's options use a different separator from the first's, and both are split
        // into the two option texts.
        assertEquals("后来", semicolon.text(R.id.tv_answer_first))
        assertEquals("小幸运", semicolon.text(R.id.tv_answer_second))
    }

    @Test
    fun answersAreMarkedAndCountedOncePerPageAndNotTooFast() {
        val activity = launch().get()
        // Waiting 1000 ms after launch is long enough for the first tap to be accepted.
        idle(1000)
        activity.row(R.id.rv_song_guessing, 0).tap(R.id.tv_answer_first)
        var page = activity.row(R.id.rv_song_guessing, 0)
        assertEquals(R.drawable.shape_bg_item_right, page.backgroundOf(R.id.tv_answer_first))
        assertEquals(Color.WHITE, page.findViewById<TextView>(R.id.tv_answer_first).currentTextColor)
        assertEquals(View.VISIBLE, page.visibilityOf(R.id.iv_correct_first))
        assertEquals(R.drawable.shape_bg_item_normal, page.backgroundOf(R.id.tv_answer_second))
        // One right answer turns the counters to question 2 and right count 1.
        assertEquals("2", page.text(R.id.tv_question_num))
        assertEquals("猜对数:1", page.text(R.id.tv_right_num))

        // This tap comes right after the previous answer, so it is dropped: page 1 stays unmarked
        // and the total stays 1.
        activity.row(R.id.rv_song_guessing, 1).tap(R.id.tv_answer_first)
        assertEquals(R.drawable.shape_bg_item_normal, activity.row(R.id.rv_song_guessing, 1).backgroundOf(R.id.tv_answer_first))
        assertEquals(1, PreferenceUtils.getInt("key_greathit_answer_num", 0))

        idle(1000)
        // After the wait, a second tap on the already answered page 0 still does not count.
        activity.row(R.id.rv_song_guessing, 0).tap(R.id.tv_answer_second)
        assertEquals(1, PreferenceUtils.getInt("key_greathit_answer_num", 0))
        activity.row(R.id.rv_song_guessing, 1).tap(R.id.tv_answer_first)
        page = activity.row(R.id.rv_song_guessing, 1)
        // A wrong pick gets the wrong background and neither tick is shown, while only the total
        // rises to 3.
        assertEquals(R.drawable.shape_bg_item_wrong, page.backgroundOf(R.id.tv_answer_first))
        assertEquals(View.GONE, page.visibilityOf(R.id.iv_correct_first))
        assertEquals(View.GONE, page.visibilityOf(R.id.iv_correct_second))
        assertEquals("3", page.text(R.id.tv_question_num))
        assertEquals("猜对数:1", page.text(R.id.tv_right_num))

        idle(1000)
        // With no view cache, the view scrolled off page 2 goes back to the pool and is rebound
        // for page 0.
        activity.findViewById<RecyclerView>(R.id.rv_song_guessing).setItemViewCacheSize(0)
        val answeredSecond = activity.row(R.id.rv_song_guessing, 2).apply { tap(R.id.tv_answer_second) }
        page = activity.row(R.id.rv_song_guessing, 0)
        assertSame(answeredSecond, page)
        // The reused view must not keep page 2's styling on its second option once it is rebound
        // for page 0.
        assertEquals(Color.parseColor("#333333"), page.findViewById<TextView>(R.id.tv_answer_second).currentTextColor)
    }

    @Test
    fun answersPastTheHundredthOnlyToast() {
        // At 100 answers stored, a further tap only shows a toast. Both counters stay unchanged,
        // yet the page is still marked.
        PreferenceUtils.putInt("key_greathit_answer_num", 100)
        val activity = launch().get()
        idle(1000)
        assertNull(ShadowToast.getTextOfLatestToast())
        activity.row(R.id.rv_song_guessing, 0).tap(R.id.tv_answer_first)
        assertEquals("题目已答完", ShadowToast.getTextOfLatestToast())
        assertEquals(100, PreferenceUtils.getInt("key_greathit_answer_num", 0))
        assertEquals(0, PreferenceUtils.getInt("key_greathit_answer_right_num", 0))
        assertEquals(R.drawable.shape_bg_item_right, activity.row(R.id.rv_song_guessing, 0).backgroundOf(R.id.tv_answer_first))
    }

    @Test
    fun discPlaysStopsAndComesBackPausedWhenTheClipEnds() {
        val page = launch().get().row(R.id.rv_song_guessing, 0)
        // The disc starts with the paused image. Each tap toggles it between play and pause.
        assertEquals(R.mipmap.img_cd_pause, page.imageOf(R.id.iv_cd_img))
        page.tap(R.id.iv_cd_img)
        assertEquals(R.mipmap.img_cd_play, page.imageOf(R.id.iv_cd_img))
        page.tap(R.id.iv_cd_img)
        assertEquals(R.mipmap.img_cd_pause, page.imageOf(R.id.iv_cd_img))
        page.tap(R.id.iv_cd_img)
        assertEquals(R.mipmap.img_cd_play, page.imageOf(R.id.iv_cd_img))
        // After the 1000 ms clip has played through, the disc falls back to the paused image
        // without a tap.
        idle(1000)
        assertEquals(R.mipmap.img_cd_pause, page.imageOf(R.id.iv_cd_img))
    }
}
