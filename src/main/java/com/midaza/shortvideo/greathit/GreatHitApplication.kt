/*
 * Sets up the preference store once, when the app process starts.
 */
package com.midaza.shortvideo.greathit

import android.app.Application
import com.blizzard.tool.utils.PreferenceUtils

class GreatHitApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        PreferenceUtils.init(this)
    }
}
