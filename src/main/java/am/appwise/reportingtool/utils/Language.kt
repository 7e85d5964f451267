/*
 * Holds a language name, code and locale, which Gson maps to the JSON keys in the annotations.
 */
package am.appwise.reportingtool.utils

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Language(
    @Expose
    @SerializedName("name")
    val language: String,
    @Expose
    @SerializedName("language_code")
    val languageCode: String,
    @Expose
    @SerializedName("locale")
    val locale: String
)
