/*
 * Holds battery state for Gson, where each field is written under its snake_case name, such as
 * charging_type.
 */
package am.appwise.reportingtool.utils

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Battery(
    @Expose
    @SerializedName("status")
    val status: Int,
    @Expose
    @SerializedName("charging")
    val isCharging: Boolean,
    @Expose
    @SerializedName("charging_type")
    val chargingType: String
)
