/*
 * Holds network type and strength as strings, which Gson maps to the keys type and strength.
 */
package am.appwise.reportingtool.utils

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Network(
    @Expose
    @SerializedName("type")
    val networkType: String,
    @Expose
    @SerializedName("strength")
    val networkStrength: String
)
