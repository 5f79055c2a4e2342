/*
 * Builds and posts one ongoing custom notification under id 30 that shows the user's cash amount
 * and opens the app's launch screens when tapped. showNotification and refreshNotification both go
 * through syncNotification, which creates the channel and group and requests Cash; fetchCashReward
 * then requests GuideRewardInfo and picks a page type (10, 11 or 13). That page type drives
 * getLayoutId for the layout, buildRemoteViews for texts and click targets, and buildIntent for
 * the intent behind each click. Two pieces of mutable state are shared: currentPage, written while
 * building and read when events are reported, and isStepNotifyActive, which decides whether a post
 * is recorded with StepRewardManager.
 */
package com.renrilin.stepaward.module.notify

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.renrilin.stepaward.R
import com.renrilin.stepaward.base.utils.AppStateUtils
import com.renrilin.stepaward.base.utils.EventReporter
import com.renrilin.stepaward.business.net.bean.account.Cash
import com.renrilin.stepaward.business.net.bean.guide.GuideRewardInfo
import com.renrilin.stepaward.module.dialog.guide.GuideRewardUtils
import com.renrilin.stepaward.module.lauch.LaunchActivity
import com.renrilin.stepaward.module.lauch.LaunchAdActivity
import com.renrilin.stepaward.module.manage.StepRewardManager
import com.blankj.utilcode.util.RomUtils
import com.blizzard.tool.network.NetRequest
import com.blizzard.tool.network.NetUrl
import com.blizzard.tool.network.response.IResponse
import com.blizzard.tool.utils.PushTransplantLogger
import com.book.step.StringDecryptor
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper
import unnamed.TraceLog

object StepNotificationManager {
    /**
     * Set true by showNotification and false by refreshNotification, and read only after posting.
     * Both requests finish asynchronously, so the value read is whatever the most recent of those
     * two calls set.
     */
    private var isStepNotifyActive = false
    /**
     * The same id is passed to createChannel and to the builder. On API 26 and up, a notification
     * posted to a channel that does not exist is not shown, so these two uses must stay in step.
     */
    private val channelId = StringDecryptor.decrypt("")
    private val groupId = StringDecryptor.decrypt("")
    private val emptyTag = StringDecryptor.decrypt("")
    @JvmField
    val extraKey = StringDecryptor.decrypt("")
    @JvmField
    val extraValue = StringDecryptor.decrypt("")
    @JvmField
    val cancelExtraValue = StringDecryptor.decrypt("")
    /**
     * Written by getLayoutId and, for page types 12 and 13, written again by buildRemoteViews,
     * where the later write wins. It stays "" until the first build and is read through
     * getCurrentPage for event reports.
     */
    private var currentPage = ""
    private var sourceTag = StringDecryptor.decrypt("")

    // When [skip] is true the notification is left alone; otherwise the cash info is loaded and posted.
    private fun syncNotification(context: Context, skip: Boolean) {
        // On skip, the method only logs; neither the channel nor the currently posted notification
        // is touched.
        if (skip) {
            PushTransplantLogger.log(StringDecryptor.decrypt(""), StringDecryptor.decrypt(""))
            return
        }
        // The channel is created before the request, so it exists by the time
        // showCustomNotification posts. Repeating this on every sync is harmless, because Android
        // keeps an existing channel's importance.
        createChannel(context)
        // A failure or a null body is dropped silently. After refreshNotification has already
        // cancelled, that leaves no notification showing until the next successful sync.
        NetRequest.create(NetUrl.build(StringDecryptor.decrypt(""))).execute(object : IResponse<Cash> {
            override fun onFailure(code: String?, message: String?) {
            }

            override fun onSuccess(data: Cash?) {
                if (data != null) {
                    fetchCashReward(context, data)
                }
            }
        })
    }

    /**
     * Marks this sync as a step-notification show, then lets StepRewardManager.shouldSkipShow
     * decide whether anything is posted.
     */
    fun showNotification(context: Context) {
        isStepNotifyActive = true
        syncNotification(context, StepRewardManager.shouldSkipShow(context))
    }

    fun refreshNotification(context: Context) {
        isStepNotifyActive = false
        val skipRefresh = StepRewardManager.shouldSkipRefresh(context)
        // The notification is cancelled only when a new one will be fetched. When skipRefresh is
        // true, the current notification stays exactly as it is.
        if (!skipRefresh) cancelNotification(context)
        syncNotification(context, skipRefresh)
    }

    /**
     * Only after this second request also succeeds does a notification get posted; both responses
     * feed the result, the guide info choosing the layout and Cash supplying the amount.
     */
    private fun fetchCashReward(context: Context, data: Cash) {
        PushTransplantLogger.log(StringDecryptor.decrypt(""), StringDecryptor.decrypt(""))
        TraceLog.record(StringDecryptor.decrypt(""), StringDecryptor.decrypt(""))
        NetRequest.create(NetUrl.build(StringDecryptor.decrypt(""))).execute(object : IResponse<GuideRewardInfo> {
            override fun onSuccess(info: GuideRewardInfo?) {
                if (info != null) {
                    PushTransplantLogger.log(StringDecryptor.decrypt(""),
                        StringDecryptor.decrypt("") + !info.notNew() + StringDecryptor.decrypt("") +
                            (info.withdrawSum != 0) + StringDecryptor.decrypt("") + data.money)
                    GuideRewardUtils.setIsFinishGuide(info.notNew())
                    // The old notification is removed before the new one is posted under the same
                    // id 30.
                    cancelNotification(context)

                    // Page type selection: notNew false gives 10; notNew true with withdrawSum 0
                    // gives 11; notNew true with a non-zero withdrawSum gives 13. For example,
                    // notNew true and withdrawSum 5 gives 13, which uses LaunchAdActivity as the
                    // tap target.
                    val notifyData = if (info.notNew()) {
                        if (info.withdrawSum == 0) {
                            buildRemoteViews(context, data, 11)
                        } else {
                            buildRemoteViews(context, data, 13)
                        }
                    } else {
                        buildRemoteViews(context, data, 10)
                    }
                    showCustomNotification(context, notifyData)
                }
            }

            override fun onFailure(code: String?, message: String?) {
            }
        })
    }

    @SuppressLint("RemoteViewLayout")
    private fun buildRemoteViews(context: Context, data: Cash, pageType: Int): RemoteViews {
        PushTransplantLogger.log(StringDecryptor.decrypt(""), StringDecryptor.decrypt(""))
        val layoutId = getLayoutId(pageType)
        val packageName = context.packageName
        val remoteViews = RemoteViews(packageName, layoutId)
        // On API 28 and lower, the tip and withdraw texts for types 12 and 13 are left as the
        // layout defines them.
        val isLegacySdk = Build.VERSION.SDK_INT <= Build.VERSION_CODES.P

        when (pageType) {
            12 -> {
                currentPage = StringDecryptor.decrypt("")
                if (!isLegacySdk) {
                    remoteViews.setTextViewText(R.id.tv_tip, StringDecryptor.decrypt(""))
                    remoteViews.setTextViewText(R.id.tv_withdraw, StringDecryptor.decrypt(""))
                }
            }
            13 -> {
                currentPage = StringDecryptor.decrypt("")
                if (!isLegacySdk) {
                    remoteViews.setTextViewText(R.id.tv_withdraw, StringDecryptor.decrypt(""))
                    remoteViews.setTextViewText(R.id.tv_tip, StringDecryptor.decrypt(""))
                }
            }
        }

        // Set for every page type, so each layout getLayoutId can return needs a view with this
        // id.
        remoteViews.setTextViewText(R.id.tv_withdraw_count, data.money)

        // Tap target mapping: 10 and any other unlisted type use intent type 0, 11 uses 1, and 13
        // uses 2. All of them share request code 30 and FLAG_UPDATE_CURRENT, so each build
        // replaces the extras of the previous pending intent.
        if (pageType == 10) {
            val layoutId = R.id.layout_notification
            val intent = buildIntent(0, context)
            val flag = PendingIntent.FLAG_UPDATE_CURRENT
            // The tracking hooks wrap getActivity: one is called before and one after, both with
            // the same context, request code, intent and flag.
            PushAutoTrackHelper.hookIntentGetActivity(context, 30, intent, flag)
            val pendingIntent = PendingIntent.getActivity(
                context,
                30,
                intent,
                flag
            )
            PushAutoTrackHelper.hookPendingIntentGetActivity(pendingIntent, context,
                30, intent, flag)
            remoteViews.setOnClickPendingIntent(layoutId, pendingIntent)
        } else if (pageType == 11) {
            val layoutId = R.id.layout_notification
            val intent = buildIntent(1, context)
            val flag = PendingIntent.FLAG_UPDATE_CURRENT
            PushAutoTrackHelper.hookIntentGetActivity(context, 30, intent, flag)
            val pendingIntent = PendingIntent.getActivity(
                context,
                30,
                intent,
                flag
            )
            PushAutoTrackHelper.hookPendingIntentGetActivity(pendingIntent, context,
                30, intent, flag)
            remoteViews.setOnClickPendingIntent(layoutId, pendingIntent)
        } else if (pageType == 13) {
            val layoutId = R.id.layout_notification
            val intent = buildIntent(2, context)
            val flag = PendingIntent.FLAG_UPDATE_CURRENT
            PushAutoTrackHelper.hookIntentGetActivity(context, 30, intent, flag)
            val pendingIntent = PendingIntent.getActivity(
                context,
                30,
                intent,
                flag
            )
            PushAutoTrackHelper.hookPendingIntentGetActivity(pendingIntent, context,
                30, intent, flag)
            remoteViews.setOnClickPendingIntent(layoutId, pendingIntent)
        } else {
            val layoutId = R.id.layout_notification
            val intent = buildIntent(0, context)
            val flag = PendingIntent.FLAG_UPDATE_CURRENT
            PushAutoTrackHelper.hookIntentGetActivity(context, 30, intent, flag)
            val pendingIntent = PendingIntent.getActivity(
                context,
                30,
                intent,
                flag
            )
            PushAutoTrackHelper.hookPendingIntentGetActivity(pendingIntent, context,
                30, intent, flag)
            remoteViews.setOnClickPendingIntent(layoutId, pendingIntent)
        }

        // The close button gets its own pending intent. It uses request code 30 too, but it
        // targets NotifyTransplantActivity rather than a launch activity, so Android keeps it
        // distinct from the tap intent.
        val closeId = R.id.iv_close
        val intent = buildIntent(14, context)
        val flag = PendingIntent.FLAG_UPDATE_CURRENT
        PushAutoTrackHelper.hookIntentGetActivity(context, 30, intent, flag)
        val closePendingIntent = PendingIntent.getActivity(
            context,
            30,
            intent,
            flag
        )
        PushAutoTrackHelper.hookPendingIntentGetActivity(closePendingIntent, context,
            30, intent, flag)
        remoteViews.setOnClickPendingIntent(closeId, closePendingIntent)

        return remoteViews
    }

    /**
     * Types 0 and 1 open LaunchActivity, type 2 opens LaunchAdActivity, and type 14 opens
     * NotifyTransplantActivity carrying cancelExtraValue. Any other value gives a bare
     * NotifyTransplantActivity intent with no extras.
     */
    private fun buildIntent(pageType: Int, context: Context): Intent {
        val result = when (pageType) {
            0 -> {
                val intent = Intent(context, LaunchActivity::class.java)
                // NEW_TASK together with CLEAR_TASK makes the launch replace whatever task the app
                // already has.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                intent.action = StringDecryptor.decrypt("")
                intent.putExtra(extraKey, extraValue)
                intent
            }
            1 -> {
                val intent = Intent(context, LaunchActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                intent.action = StringDecryptor.decrypt("")
                intent.putExtra(extraKey, extraValue)
                // Identical to type 0 except for this extra boolean set to true.
                intent.putExtra(StringDecryptor.decrypt(""), true)
                intent
            }
            2 -> {
                val intent = Intent(context, LaunchAdActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                intent.action = StringDecryptor.decrypt("")
                intent.putExtra(extraKey, extraValue)
                intent.putExtra(StringDecryptor.decrypt(""), StringDecryptor.decrypt(""))
                intent
            }
            14 -> {
                // Unlike the launch intents, the close intent sets no flags and no action.
                val intent = Intent(context, NotifyTransplantActivity::class.java)
                intent.putExtra(extraKey, cancelExtraValue)
                intent
            }
            else -> Intent(context, NotifyTransplantActivity::class.java)
        }
        return result
    }

    /**
     * Besides choosing a layout, this writes currentPage as a side effect, so calling it changes
     * what getCurrentPage returns.
     */
    private fun getLayoutId(pageType: Int): Int {
        // Android 9 and older, or the matching ROM, use the _xm layouts
        val useXmLayouts = Build.VERSION.SDK_INT <= Build.VERSION_CODES.P ||
            (RomHelper.isTargetRom() && RomHelper.getRomName().equals(StringDecryptor.decrypt("")))
        // Types 12, 13 and any unlisted value share one layout pair; only 10 and 11 have their
        // own.
        val layoutId = when (pageType) {
            10 -> {
                currentPage = StringDecryptor.decrypt("")
                if (useXmLayouts) R.layout.layout_step_notification_new_people_xm
                    else R.layout.layout_step_notification_new_people
            }
            11 -> {
                currentPage = StringDecryptor.decrypt("")
                if (useXmLayouts) R.layout.layout_step_notification_cash_xm
                    else R.layout.layout_step_notification_cash
            }
            12 -> {
                currentPage = StringDecryptor.decrypt("")
                if (useXmLayouts) R.layout.layout_step_notification_xm
                    else R.layout.layout_step_notification
            }
            13 -> {
                currentPage = StringDecryptor.decrypt("")
                if (useXmLayouts) R.layout.layout_step_notification_xm
                    else R.layout.layout_step_notification
            }
            else -> {
                currentPage = StringDecryptor.decrypt("")
                if (useXmLayouts) R.layout.layout_step_notification_xm
                    else R.layout.layout_step_notification
            }
        }
        return layoutId
    }

    private fun createChannel(context: Context) {
        val sdkInt = Build.VERSION.SDK_INT
        // Below API 26 channels do not exist, and nothing is created.
        if (sdkInt >= Build.VERSION_CODES.O) {
            PushTransplantLogger.log(StringDecryptor.decrypt(""), StringDecryptor.decrypt(""))
            val manager = NotificationManagerCompat.from(context)
            // groupId serves as both the group's id and its display name.
            val notificationGroup = NotificationChannelGroup(groupId, groupId)
            manager.createNotificationChannelGroup(notificationGroup)
            val channel = NotificationChannel(
                channelId,
                StringDecryptor.decrypt(""),
                NotificationManager.IMPORTANCE_HIGH
            )
            channel.group = groupId
            manager.createNotificationChannel(channel)
        }
    }

    /**
     * Public, and it posts whatever RemoteViews it is given. On API 26 and up it relies on
     * createChannel having run first.
     */
    fun showCustomNotification(context: Context, remoteViews: RemoteViews) {
        PushTransplantLogger.log(StringDecryptor.decrypt(""), StringDecryptor.decrypt(""))
        val builder = NotificationCompat.Builder(context, channelId)
        builder.setSmallIcon(R.drawable.business_app_icon)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setTicker("")
            .setContentTitle("")
            .setOngoing(true)
            .setAutoCancel(false)
        // On API 26 and up, the channel's settings decide sound and vibration; these builder calls
        // matter only on older versions.
        builder.setVibrate(null)
        builder.setSound(null).setGroup(groupId).setShowWhen(false)

        val sdkInt = Build.VERSION.SDK_INT
        // On API 26 and up the views become the custom collapsed content; older versions receive
        // them through setContent.
        if (sdkInt >= Build.VERSION_CODES.O) {
            builder.setCustomContentView(remoteViews)
        } else {
            builder.setContent(remoteViews)
        }

        // The notification is marked as its group's summary on every ROM except those RomUtils
        // reports as Xiaomi.
        if (!RomUtils.isXiaomi()) {
            builder.setGroupSummary(true)
        }

        val manager = NotificationManagerCompat.from(context)
        // Id 30 must match the id in cancelNotification, or refreshes will leave stale copies
        // behind.
        manager.notify(30, builder.build())

        // Only posts that follow showNotification are recorded. Posts that follow
        // refreshNotification skip this step.
        if (isStepNotifyActive) {
            StepRewardManager.onNotificationShown()
            StepRewardManager.saveNotificationShown()
        }

        // This event is always sent. The next one is sent only when the app is in the foreground,
        // and both carry the current page.
        EventReporter.report(
            StringDecryptor.decrypt(""),
            StringDecryptor.decrypt(""),
            StringDecryptor.decrypt(""),
            StringDecryptor.decrypt(""),
            getCurrentPage()
        )

        if (AppStateUtils.isAppForeground(context)) {
            EventReporter.report(
                StringDecryptor.decrypt(""),
                StringDecryptor.decrypt(""),
                StringDecryptor.decrypt(""),
                StringDecryptor.decrypt(""),
                getCurrentPage()
            )
        }
    }

    /**
     * Removes the notification posted under id 30. If none is showing, nothing happens.
     */
    fun cancelNotification(context: Context) {
        val manager = NotificationManagerCompat.from(context)
        manager.cancel(30)
    }

    fun getCurrentPage(): String {
        return currentPage
    }
}
