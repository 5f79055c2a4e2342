// Stand-in for an outside SDK that no registry serves: the app's preferences, kept in SharedPreferences.
package com.blizzard.tool.utils

import android.content.Context
import android.content.SharedPreferences

object PreferenceUtils {

    private lateinit var preferences: SharedPreferences

    /** Called once by the Application. */
    fun init(context: Context) {
        preferences = context.getSharedPreferences("preference_utils", Context.MODE_PRIVATE)
    }

    fun getBoolean(key: String, defValue: Boolean) = preferences.getBoolean(key, defValue)

    fun putBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    fun getInt(key: String, defValue: Int) = preferences.getInt(key, defValue)

    fun putInt(key: String, value: Int) = preferences.edit().putInt(key, value).apply()
}
