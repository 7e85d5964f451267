/*
 * Gathers location, device, language, network and app details with identifiers into one record for
 * Gson, with each field under the snake_case key in its annotation.
 */
package am.appwise.reportingtool.utils

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every field is non-null and has no default, so all thirteen values must be given when it is
 * built.
 */
data class ReportingObject(
    @Expose
    @SerializedName("location")
    val location: Location,
    @Expose
    @SerializedName("device")
    val device: Device,
    @Expose
    @SerializedName("date_time")
    val dateTime: String,
    @Expose
    @SerializedName("uuid")
    val uuid: String,
    @Expose
    @SerializedName("language")
    val language: Language,
    @Expose
    @SerializedName("network")
    val network: Network,
    @Expose
    @SerializedName("activity_name")
    val activityName: String,
    @Expose
    @SerializedName("app_logs")
    val appLogs: String,
    @Expose
    @SerializedName("app_version")
    val appVersion: String,
    @Expose
    @SerializedName("lib_version")
    val libVersion: String,
    @Expose
    @SerializedName("user_data")
    val userData: String,
    @Expose
    @SerializedName("access_token")
    val accessToken: String,
    @Expose
    @SerializedName("app_id")
    val appId: String
)
