package com.galvalio.x9xtream.radio

import android.content.Context
import android.os.Bundle
import com.galvalio.x9xtream.CONSTANTS
import com.galvalio.x9xtream.R
import java.util.Locale

/** A list of radio stations: a country's (ISO 3166-1 alpha-2 code) or the favorites. */
class Country(val name: String, val iso_3166_1: String) {

    fun toBundle(): Bundle = Bundle().apply {
        putString("country_name", name)
        putString("iso_3166_1", iso_3166_1)
    }

    companion object {
        /** The country in the bundle; without one, the device's country. */
        fun fromBundle(bundle: Bundle?): Country =
            bundle?.getString("iso_3166_1")?.let { Country(bundle.getString("country_name") ?: it, it) } ?: deviceCountry()

        fun deviceCountry(): Country = Locale.getDefault().let { Country(it.displayCountry, it.country) }

        fun favorites(context: Context) = Country(context.getString(R.string.my_favorite), CONSTANTS.RADIO_FAVORITES_iso_3166_1)
    }
}
