/*
 * Reads device facts on demand from the system resources and from the application that
 * DoremiApp.getInstance() returns. Nothing is cached, so each call gives the current value.
 */
package app.data

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.net.ConnectivityManager
import android.provider.Settings
import com.vallatra.mdoremi.DoremiApp

/** Facts about this device: its screen, its network and its id. */
object DeviceInfo {

    val screenWidth: Int
        get() = Resources.getSystem().displayMetrics.widthPixels

    /**
     * Scales by the system display density; for example, 16 dp at density 2.0 gives 32 px.
     */
    fun dpToPx(dp: Float): Float = dp * Resources.getSystem().displayMetrics.density

    @Suppress("DEPRECATION")
    fun isNetworkAvailable(): Boolean {
        val manager = DoremiApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // True only when there is an active network that reports itself connected; with no active
        // network the safe call gives null, which is not true, so the result is false.
        return manager.activeNetworkInfo?.isConnected == true
    }

    /**
     * A setting with no value comes back as an empty string rather than null.
     */
    @SuppressLint("HardwareIds")
    fun deviceId(): String =
        Settings.Secure.getString(DoremiApp.getInstance().contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
}
