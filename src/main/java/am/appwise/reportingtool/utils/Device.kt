/*
 * Describes the reporting device for Gson, with each field written under a snake_case key and the
 * battery nested as its own object. Screen size, resolution and RAM are strings, so whoever builds
 * a Device sets their format. sdkVersion is the only numeric field.
 */
package am.appwise.reportingtool.utils

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Device(
    @Expose
    @SerializedName("vendor")
    val vendor: String,
    @Expose
    @SerializedName("model")
    val model: String,
    @Expose
    @SerializedName("name")
    val name: String,
    @Expose
    @SerializedName("codename")
    val codename: String,
    @Expose
    @SerializedName("os_name")
    val osName: String,
    @Expose
    @SerializedName("os_version")
    val osVersion: String,
    @Expose
    @SerializedName("sdk_version")
    val sdkVersion: Int,
    @Expose
    @SerializedName("cpu")
    val cpu: String,
    @Expose
    @SerializedName("screen_size")
    val screenSize: String,
    @Expose
    @SerializedName("screen_resolution")
    val screenResolution: String,
    @Expose
    @SerializedName("imei")
    val imei: String,
    @Expose
    @SerializedName("ram")
    val ram: String,
    @Expose
    @SerializedName("battery")
    val battery: Battery
)
