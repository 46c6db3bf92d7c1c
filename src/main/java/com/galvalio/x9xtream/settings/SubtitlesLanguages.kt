package com.galvalio.x9xtream.settings

import android.widget.AdapterView

/** A language the subtitles search accepts: code is its ISO 639-1 code, toString() its name. */
class SubtitlesLanguage(val code: String, private val name: String) {
    override fun toString() = name
}

/** The languages offered for the online subtitles search. */
fun getSubtitlesLanguages(): List<SubtitlesLanguage> = listOf(
    "ar" to "Arabic", "bg" to "Bulgarian", "zh" to "Chinese", "hr" to "Croatian", "cs" to "Czech",
    "da" to "Danish", "nl" to "Dutch", "en" to "English", "fa" to "Farsi", "fi" to "Finnish",
    "fr" to "French", "de" to "German", "el" to "Greek", "he" to "Hebrew", "hi" to "Hindi",
    "hu" to "Hungarian", "id" to "Indonesian", "it" to "Italian", "ja" to "Japanese", "ko" to "Korean",
    "ms" to "Malay", "no" to "Norwegian", "pl" to "Polish", "pt" to "Portuguese", "ro" to "Romanian",
    "ru" to "Russian", "sr" to "Serbian", "es" to "Spanish", "sv" to "Swedish", "th" to "Thai",
    "tr" to "Turkish", "uk" to "Ukrainian", "vi" to "Vietnamese"
).map { SubtitlesLanguage(it.first, it.second) }

/** An OnItemSelectedListener where only onItemSelected needs writing. */
abstract class SpinnerListener : AdapterView.OnItemSelectedListener {
    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
