/*
 * Reads each device or build fact fresh from the application context or Build on every call,
 * through one lazily made instance. Missing values become empty strings, and lookup failures
 * become false.
 */
package config

import android.annotation.SuppressLint
import android.provider.Settings
import android.os.Build
import com.dortera.qiancamera.MintsApplication
import java.net.NetworkInterface

/**
 * Facts about this device and this build, as the server's device records want them.
 */
class AppVersion private constructor() {
    private val context get() = MintsApplication.getContext()

    val versionName: String
        get() = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    fun macAddress(): String {
        // Only an interface named wlan0 counts, and if none exists or it hides its address, the
        // result is empty.
        val wlan = NetworkInterface.getNetworkInterfaces()?.toList()?.firstOrNull { it.name == "wlan0" }
        val bytes = wlan?.hardwareAddress ?: return ""
        // Each byte becomes two upper-case hex digits, so bytes 10 and 27 start "0A:1B".
        return bytes.joinToString(":") { String.format("%02X", it) }
    }

    /**
     * A missing Android ID falls back to defaultValue, then to an empty string.
     */
    @SuppressLint("HardwareIds")
    fun getAndroidId(defaultValue: String?): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: defaultValue ?: ""

    /** Apps cannot read the IMEI without a privileged permission, so none is sent. */
    fun imei(): String = ""

    fun isHarmonyOs(): Boolean = try {
        // The class is looked up by name, so where it is absent the lookup throws and the answer
        // is false.
        val buildEx = Class.forName("com.huawei.system.BuildEx")
        "harmony".equals(buildEx.getMethod("getOsBrand").invoke(buildEx)?.toString(), true)
    } catch (e: Exception) {
        false
    }

    fun model(): String = Build.MODEL ?: ""

    fun osVersion(): String = Build.VERSION.RELEASE ?: ""

    companion object {
        private val appVersion by lazy { AppVersion() }

        fun getInstance(): AppVersion = appVersion
    }
}
