/*
 * Gathers device, OS, hardware, battery, locale and network facts, mostly as display strings read
 * at once from Build, system services, Locale or /proc files. Signal strength and location are
 * asynchronous and answer through listener callbacks instead of return values. Location runs
 * through the file-level googleApiClient and locationRequest: getLocation drops any earlier
 * client, has getApiClient build a new one, then connects it; onConnected requests updates, and
 * the first fix is delivered before updates are removed and the client disconnects. The file-level
 * signalStrengthGet flag is shared by every getNetworkStrength call and its telephony callbacks.
 */
package am.appwise.reportingtool.utils

import am.appwise.reportingtool.R

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.location.Location
import android.os.BatteryManager
import android.os.Build
import android.os.Bundle
import android.telephony.PhoneStateListener
import android.telephony.SignalStrength
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.WindowManager
import android.net.ConnectivityManager
import android.net.wifi.WifiManager

import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.places.Places

import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.lang.reflect.Modifier
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Shared by getLocation, getApiClient and the location callbacks. It is null until getApiClient
 * first finishes building a client, and each later build replaces it.
 */
private var googleApiClient: GoogleApiClient? = null
/**
 * One request object reused across calls; getApiClient sets its priority and interval again on
 * each build.
 */
private var locationRequest = LocationRequest.create()

/**
 * Runs "logcat -d", which dumps the current log buffer and exits, then collects its output; an
 * IOException is printed and gives an empty string.
 */
fun getLogs(): String {
    try {
        val process: Process = Runtime.getRuntime().exec("logcat -d")
        val bufferedReader = BufferedReader(InputStreamReader(process.inputStream))
        val log = StringBuilder()
        // forEachLine strips line terminators, so each line gets its own back.
        bufferedReader.forEachLine { line ->
            log.append(line).append('\n')
        }
        return log.toString()
    } catch (e: IOException) {
        e.printStackTrace()
    }

    return ""
}

val deviceVendor: String get() = Build.MANUFACTURER

val deviceName: String get() = Build.DEVICE

val deviceModel: String get() = Build.MODEL

/**
 * On release builds the platform reports "REL" here rather than a letter name.
 */
val deviceCodename: String get() = Build.VERSION.CODENAME

/**
 * Names the VERSION_CODES constant whose value is SDK_INT, e.g. "Android VANILLA_ICE_CREAM" for 35.
 */
fun getOSName(): String = Build.VERSION_CODES::class.java.fields.first {
    // Reflects over the public fields of VERSION_CODES. When no constant equals SDK_INT, first
    // throws NoSuchElementException.
    Modifier.isStatic(it.modifiers) && it.getInt(null) == Build.VERSION.SDK_INT
}.let {
    return@let "Android " + it.name
}

fun getOSVersion(): String = Build.VERSION.RELEASE

fun getSDKVersion(): Int = Build.VERSION.SDK_INT

/**
 * If /proc/cpuinfo has no "Hardware" key, "Unknown" is returned.
 */
fun getCPUName(): String = getCPUInfo()["Hardware"] ?: "Unknown"

/**
 * Masks screenLayout down to its size bits. SCREENLAYOUT_SIZE_UNDEFINED and any other value fall
 * through to "Unknown device size".
 */
fun getScreenSize(context: Context): String =
    (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK)
        .let {
            return@let when (it) {
                Configuration.SCREENLAYOUT_SIZE_SMALL -> "Small"
                Configuration.SCREENLAYOUT_SIZE_NORMAL -> "Normal"
                Configuration.SCREENLAYOUT_SIZE_LARGE -> "Large"
                Configuration.SCREENLAYOUT_SIZE_XLARGE -> "Xlarge"
                else -> "Unknown device size"
            }
        }

fun getScreenResolution(context: Context): String =
    (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).let { windowManager ->
        val display = windowManager.defaultDisplay

        // getMetrics gives the area the app may draw in, which leaves out an on-screen navigation
        // bar; that bar's height is added back below so the figure is the full panel height.
        val displayMetrics = DisplayMetrics()
        display.getMetrics(displayMetrics)

        val width = displayMetrics.widthPixels
        var height = displayMetrics.heightPixels

        // Example: metrics of 1080x1794 and a navigation_bar_height of 126 px give "1080x1920";
        // only the height is adjusted.
        if (hasSoftNavigationBar())
            height += context.resources.getDimensionPixelSize(R.dimen.navigation_bar_height)

        return@let "${width}x${height.toShort()}"
    }

/**
 * A null from either call gives "No IMEI". A SecurityException, thrown when the phone-state
 * permission is missing, gives "No IMEI Permissions".
 */
fun getImei(context: Context): String {
    (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).let { telephonyManager ->
        try {
            //If android version is Oreo or more, use getImei
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                telephonyManager.imei ?: "No IMEI"
            } else {
                telephonyManager.deviceId ?: "No IMEI"
            }
        } catch (e: SecurityException) {
            e.printStackTrace()
        }

    }
    // Reached only after the SecurityException above was caught.
    return "No IMEI Permissions"
}

/**
 * MemoryInfo.totalMem exists from Jelly Bean on. Older versions parse /proc/meminfo through
 * totalRAM, which uses the same "<n>MB" form.
 */
fun getRamSize(context: Context): String =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).let { activityManager ->
            ActivityManager.MemoryInfo().let { outInfo ->
                activityManager.getMemoryInfo(outInfo)

                // Integer division by 1048576 (bytes per MiB) truncates; for example,
                // 3,221,225,472 bytes gives "3072MB".
                return@let "${outInfo.totalMem / 1048576}MB"
            }
        }
    } else {
        totalRAM
    }

fun getBattery(context: Context): Battery {
    // Despite its name, this holds the sticky battery Intent returned by registerReceiver, not a
    // receiver.
    lateinit var batteryStatusChangedReceiver: Intent

    IntentFilter(Intent.ACTION_BATTERY_CHANGED).apply {
        // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast returns the
        // last such Intent at once and leaves nothing registered. The !! throws if no sticky
        // Intent comes back.
        batteryStatusChangedReceiver = context.registerReceiver(null, this)!!
    }

    // The raw EXTRA_LEVEL is used as is, with no division by EXTRA_SCALE; it is -1 when the extra
    // is absent.
    val batteryLevelPercentage =
        batteryStatusChangedReceiver.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)

    val status = batteryStatusChangedReceiver.getIntExtra(BatteryManager.EXTRA_STATUS, -1)

    // BATTERY_STATUS_FULL counts as charging, so a full battery on a charger reports true.
    val isCharging =
        status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL

    val chargePlug = batteryStatusChangedReceiver.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)

    val usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB
    val acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC

    // Only USB and AC are named; any other plug value, such as wireless, reads "Not charging".
    // isCharging comes from EXTRA_STATUS instead, so the two are set independently.
    val chargeType = if (usbCharge) "USB"
        else if (acCharge) "AC"
        else "Not charging"

    return Battery(batteryLevelPercentage, isCharging, chargeType)
}

/**
 * A new Calendar and formatter are made on every read, so the value is the moment of that read.
 */
val currentDate: String
    get() = Calendar.getInstance().let { calendar ->
        val date = calendar.time

        // Example: "2024-01-31T14:05:09+0400". The Z pattern gives the zone offset with no colon,
        // and Locale.US keeps the digits ASCII whatever the device's language.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)

        return@let dateFormat.format(date)
    }

/**
 * The name is given in the device's own language, for example "English" or "Deutsch".
 */
val deviceLanguage: String get() = Locale.getDefault().displayLanguage

/**
 * The ISO language code alone, for example "en".
 */
val deviceLanguageCode: String get() = Locale.getDefault().language

/**
 * Language and country joined by an underscore, for example "en_US".
 */
val deviceLocale: String get() = Locale.getDefault().toString()

/**
 * activeNetworkInfo is null when there is no active network. For mobile,
 * TelephonyManager.networkType chooses the generation label. Any other connection type, such as
 * Ethernet, is reported as "Not connected".
 */
fun getNetworkType(context: Context): String {
    (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        .let { connectivityManager ->
            (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
                .let { telephonyManager ->
                    val networkInfo = connectivityManager.activeNetworkInfo

                    if (networkInfo != null) {
                        return when (networkInfo.type) {
                            ConnectivityManager.TYPE_WIFI -> {
                                "WiFi"
                            }
                            ConnectivityManager.TYPE_MOBILE -> {
                                // Only the eight radio types listed are named; any other, such as
                                // a 5G one, gives "Other".
                                when (telephonyManager.networkType) {
                                    TelephonyManager.NETWORK_TYPE_EDGE -> "2G(EDGE)"
                                    TelephonyManager.NETWORK_TYPE_UMTS -> "3G(UMTS)"
                                    TelephonyManager.NETWORK_TYPE_HSDPA -> "3G(HSDPA)"
                                    TelephonyManager.NETWORK_TYPE_HSUPA -> "3G(HSUPA)"
                                    TelephonyManager.NETWORK_TYPE_HSPA -> "3G(HSPA)"
                                    TelephonyManager.NETWORK_TYPE_CDMA -> "2G(CDMA)"
                                    TelephonyManager.NETWORK_TYPE_GPRS -> "2G(GPRS)"
                                    TelephonyManager.NETWORK_TYPE_LTE -> "4G(LTE)"
                                    else -> "Other"
                                }
                            }
                            else -> {
                                "Not connected"
                            }
                        }
                    } else
                        return "Not connected"
                }
        }

}

/**
 * Branches the same way as getNetworkType. For WiFi it reports the live WifiInfo.linkSpeed in
 * Mbps; for mobile it returns a fixed typical range per radio type, not a measurement.
 */
fun getNetworkStpeed(context: Context): String {
    (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        .let { connectivityManager ->
            (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
                .let { telephonyManager ->
                    val networkInfo = connectivityManager.activeNetworkInfo

                    if (networkInfo != null) {
                        return when (networkInfo.type) {
                            ConnectivityManager.TYPE_WIFI -> {
                                context.applicationContext.let { context ->
                                    context.getSystemService(Context.WIFI_SERVICE) as WifiManager
                                }.let { wifiManager ->
                                    wifiManager.connectionInfo?.let {
                                        // A null connectionInfo falls through the elvis to "Cannot
                                        // get wifi speed".
                                        return@let "WiFI Link speed: ${it.linkSpeed}Mbps"
                                    } ?: "Cannot get wifi speed"
                                }
                            }
                            ConnectivityManager.TYPE_MOBILE -> {
                                when (telephonyManager.networkType) {
                                    TelephonyManager.NETWORK_TYPE_GPRS -> "2G(GPRS) Speed range: ~ 100 kbps"
                                    TelephonyManager.NETWORK_TYPE_EDGE -> "2G(EDGE) Speed range: ~ 50-100 kbps"
                                    TelephonyManager.NETWORK_TYPE_CDMA -> "2G(CDMA) Speed range: ~ 14-64 kbps"
                                    TelephonyManager.NETWORK_TYPE_UMTS -> "3G(UMTS) Speed range: ~ 400-7000 kbps"
                                    TelephonyManager.NETWORK_TYPE_HSUPA -> "3G(HSUPA) Speed range: ~ 1-23 Mbps"
                                    TelephonyManager.NETWORK_TYPE_HSDPA -> "3G(HSDPA) Speed range: ~ 2-14 Mbps"
                                    TelephonyManager.NETWORK_TYPE_HSPA -> "3G(HSPA) Speed range: ~ 700-1700 kbps"
                                    TelephonyManager.NETWORK_TYPE_LTE -> "4G(LTE) Speed range: ~ 10+ Mbps"
                                    else -> "Unknown"
                                }
                            }
                            else -> {
                                "Not connected"
                            }
                        }
                    } else
                        return "Not connected"
                }
        }
}

/**
 * Shared by all getNetworkStrength calls. While it is true, the next onSignalStrengthsChanged
 * callback clears it and returns without reporting or unregistering, so the reading after that is
 * the one delivered. No function here sets it to true.
 */
var signalStrengthGet = false

/**
 * The result comes only through onStrengthGetListener. It is sent at once for no network, WiFi,
 * another type, or a SecurityException. For mobile it is sent later, from the telephony callback.
 */
fun getNetworkStrength(context: Context, onStrengthGetListener: OnStrengthGetListener) {
    (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        .let { connectivityManager ->
            (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
                .let { telephonyManager ->
                    connectivityManager.activeNetworkInfo.let { networkInfo ->
                        when (networkInfo?.type ?: return onStrengthGetListener.onSignalStrengthGet("Not connected")) {
                            ConnectivityManager.TYPE_WIFI -> {
                                context.applicationContext.let { context ->
                                    context.getSystemService(Context.WIFI_SERVICE) as WifiManager
                                }.let { wifiManager ->
                                    wifiManager.connectionInfo?.let {
                                        // The WiFi link speed is sent as the strength text with no
                                        // unit, for example "Wifi Link speed:72"; no RSSI is read.
                                        onStrengthGetListener.onSignalStrengthGet("Wifi Link speed:" + it.linkSpeed.toString())
                                    } ?: onStrengthGetListener.onSignalStrengthGet("Cannot get wifi strength")
                                }
                            }
                            ConnectivityManager.TYPE_MOBILE -> {
                                try {
                                    // The listener unregisters itself once it has reported, so it
                                    // gives one reading. It is also registered for cell location,
                                    // which is why a SecurityException is caught below.
                                    telephonyManager.listen(object : PhoneStateListener() {
                                        override fun onSignalStrengthsChanged(signalStrength: SignalStrength?) {
                                            super.onSignalStrengthsChanged(signalStrength)
                                            // Skips exactly one callback and stays registered, so
                                            // the following callback reports.
                                            if (signalStrengthGet) {
                                                signalStrengthGet = false
                                                return
                                            }
                                            // Unregistering before reporting means later signal
                                            // changes are not delivered.
                                            telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE)

                                            // On the GSM 0-31 scale, 5, 8 and 12 start the poor,
                                            // good and very good bands, and 99 is unknown. Lower
                                            // values, and a null signalStrength, are "Very poor
                                            // signal".
                                            when (signalStrength?.gsmSignalStrength) {
                                                in 5..7 -> onStrengthGetListener.onSignalStrengthGet("Poor signal")
                                                in 8..11 -> onStrengthGetListener.onSignalStrengthGet("Good signal")
                                                in 12..31 -> onStrengthGetListener.onSignalStrengthGet("Very good signal")
                                                99 -> onStrengthGetListener.onSignalStrengthGet("Signal is not detected")
                                                else -> onStrengthGetListener.onSignalStrengthGet("Very poor signal")
                                            }
                                        }
                                    }, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS or PhoneStateListener.LISTEN_CELL_LOCATION)
                                } catch (e: SecurityException) {
                                    e.printStackTrace()
                                    // The listener was never registered in this case, so this is
                                    // the only report sent.
                                    onStrengthGetListener.onSignalStrengthGet("Location permission needed")
                                }
                            }
                            else -> onStrengthGetListener.onSignalStrengthGet("Not connected")
                        }
                    }
                }
        }
}

/**
 * Builds the client with the location and Places APIs but does not connect it; getLocation does
 * that. A SecurityException while building is printed, and googleApiClient then keeps whatever it
 * held before.
 */
private fun getApiClient(context: Context, onLocationGetListener: OnLocationGetListener) {
    try {
        // Location request settings
        locationRequest.apply {
            // LocationRequest intervals are in milliseconds. Only the first update is used, so the
            // interval matters only until that first fix.
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            interval = 1000
        }

        googleApiClient = GoogleApiClient.Builder(context)
            .addApi(LocationServices.API)
            .addApi(Places.PLACE_DETECTION_API)
            // GoogleApiClient callbacks
            .addConnectionCallbacks(object : GoogleApiClient.ConnectionCallbacks {
                // Suspension is ignored, and nothing is sent to onLocationGetListener for it.
                override fun onConnectionSuspended(cause: Int) {}

                override fun onConnected(connectionHint: Bundle?) {
                    try {
                        // The update request can only be made once the client is connected. The
                        // first location is the one reported; updates then stop and the client
                        // disconnects.
                        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, object : LocationListener {
                            override fun onLocationChanged(location: Location) {
                                onLocationGetListener.onLocationGet(location)
                                // Updates are removed before disconnecting because
                                // FusedLocationApi needs a connected client to remove them.
                                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this)
                                googleApiClient?.disconnect()
                            }
                        })
                    } catch (e: SecurityException) {
                        e.printStackTrace()
                        // Without location permission, the listener receives null instead of a
                        // location.
                        onLocationGetListener.onLocationGet(null)
                    }
                }
            })
            // GoogleApiClient errors callback
            .addOnConnectionFailedListener(ApiClientConnectionFailureListener)
            .build()
    } catch (e: SecurityException) {
        e.printStackTrace()
    }
}

/**
 * The location is not returned; it arrives later on onLocationGetListener once the client connects
 * and gets a fix.
 */
fun getLocation(context: Context, onLocationGetListener: OnLocationGetListener) {
    // A client from an earlier call that is still waiting for a location is let go.
    googleApiClient?.disconnect()
    getApiClient(context, onLocationGetListener)

    // This is null only when no client has ever been built, for example when the first build
    // threw.
    if (googleApiClient == null)
        return

    googleApiClient?.connect()
}

/**
 * Reads this app's own package info with no flags and returns its versionName.
 */
fun getAppVersion(context: Context): String = context.packageManager.getPackageInfo(context.packageName, 0).let {
    return@let it.versionName
}

/**
 * The key/value pairs of /proc/cpuinfo; a key repeated per core keeps its last value.
 */
fun getCPUInfo(): Map<String, String> = File("/proc/cpuinfo").readLines()
    .filter { it.contains(':') }
    .associate { line -> line.substringBefore(':').trim() to line.substringAfter(':').trim() }

/**
 * Total memory from /proc/meminfo, in the same "<n>MB" form as getRamSize.
 */
val totalRAM: String
    get() = File("/proc/meminfo").readLines().first { it.startsWith("MemTotal:") }
        .let { "${it.filter(Char::isDigit).toLong() / 1024}MB" }

/**
 * A device with neither a hardware back nor home key draws its navigation bar on screen.
 */
fun hasSoftNavigationBar(): Boolean =
    !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK) && !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME)
