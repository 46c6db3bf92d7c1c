/*
 * Holds one cast member as Gson parses it from JSON under the SerializedName keys, and round-trips
 * it through an Android Bundle. toBundle writes each field under a key equal to its property name,
 * and fromBundle reads the same keys back, so the two key lists must be kept in step when a field
 * is added or renamed. Every field is a nullable String, so numeric or boolean JSON values are
 * held as text.
 */
package com.galvalio.x9xtream.database

import android.os.Bundle
import com.google.gson.annotations.SerializedName

data class Cast(
    @SerializedName("adult")
    val adult: String?,

    @SerializedName("gender")
    val gender: String?,

    @SerializedName("id")
    val id: String?,

    @SerializedName("known_for_department")
    val known_for_department: String?,

    @SerializedName("name")
    val name: String?,

    @SerializedName("original_name")
    val original_name: String?,

    @SerializedName("popularity")
    val popularity: String?,

    @SerializedName("profile_path")
    val profile_path: String?,

    @SerializedName("cast_id")
    val cast_id: String?,

    @SerializedName("character")
    val character: String?,

    @SerializedName("credit_id")
    val credit_id: String?,

    @SerializedName("order")
    val order: String?
) {


    companion object {
        fun fromBundle(bundle: Bundle?): Cast? {
            // Returns null only when there is no bundle or it has no id key. An id stored as null
            // still counts as present, and any other missing key just leaves that field null.
            if (bundle == null || !bundle.containsKey("id")) return null

            return Cast(
                adult = bundle.getString("adult"),
                gender = bundle.getString("gender"),
                id = bundle.getString("id"),
                known_for_department = bundle.getString("known_for_department"),
                name = bundle.getString("name"),
                original_name = bundle.getString("original_name"),
                popularity = bundle.getString("popularity"),
                profile_path = bundle.getString("profile_path"),
                cast_id = bundle.getString("cast_id"),
                character = bundle.getString("character"),
                credit_id = bundle.getString("credit_id"),
                order = bundle.getString("order")
            )
        }
    }

    /**
     * Writes all twelve fields, nulls included. A bundle built here therefore always contains the
     * id key, so fromBundle on it never returns null.
     */
    fun toBundle(): Bundle {
        val b = Bundle()
        b.putString("adult", adult)
        b.putString("gender", gender)
        b.putString("id", id)
        b.putString("known_for_department", known_for_department)
        b.putString("name", name)
        b.putString("original_name", original_name)
        b.putString("popularity", popularity)
        b.putString("profile_path", profile_path)
        b.putString("cast_id", cast_id)
        b.putString("character", character)
        b.putString("credit_id", credit_id)
        b.putString("order", order)
        return b
    }
}
