/*
 * Keeps session strings and flags in the private preferences file named session, which is looked
 * up through the application on every access. Writes use apply(), so the in-memory value changes
 * at once and the disk write follows in the background; a missing string reads as null and a
 * missing flag as false.
 */
package app.data

import android.content.Context
import android.content.SharedPreferences
import com.vallatra.mdoremi.DoremiApp

/** Values saved across starts, in the app's SharedPreferences. */
object SessionPrefs {

    private val prefs: SharedPreferences
        get() = DoremiApp.getInstance().getSharedPreferences("session", Context.MODE_PRIVATE)

    fun get(key: String): String? = prefs.getString(key, null)

    fun put(key: String, value: String) = prefs.edit().putString(key, value).apply()

    fun readBoolean(key: String): Boolean = prefs.getBoolean(key, false)

    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    fun remove(key: String) = prefs.edit().remove(key).apply()
}
