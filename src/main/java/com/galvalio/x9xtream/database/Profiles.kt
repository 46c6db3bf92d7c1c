/*
 * Holds one record decoded by Gson, keeping every attribute as a nullable string under its
 * snake_case JSON name. equals and hashCode compare and mix all seven fields. The companion object
 * carries a plain list of strings through a Bundle as JSON under the key "item".
 */
package com.galvalio.x9xtream.database

import android.os.Bundle
import com.google.common.reflect.TypeToken
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

data class Profiles(
    @SerializedName("aspect_ratio")
    val aspect_ratio: String?,
    @SerializedName("height")
    val height: String?,
    @SerializedName("iso_639_1")
    val iso_639_1: String?,
    @SerializedName("file_path")
    val file_path: String?,
    @SerializedName("vote_average")
    val vote_average: String?,
    @SerializedName("vote_count")
    val vote_count: String?,
    @SerializedName("width")
    val width: String?
){

    /**
     * Two Profiles are equal only when all seven fields match, with two nulls counting as a match.
     */
    override fun equals(other: Any?): Boolean {
        if(this === other) return true
        if(other !is Profiles) return false

        if(aspect_ratio != other.aspect_ratio) return false
        if(height != other.height) return false
        if(iso_639_1 != other.iso_639_1) return false
        if(file_path != other.file_path) return false
        if(vote_average != other.vote_average) return false
        if(vote_count != other.vote_count) return false
        if(width != other.width) return false

        return true
    }

    /**
     * Starts at 0 and folds in each field with a multiplier of 31, a null field adding 0; a
     * Profiles with every field null therefore hashes to 0.
     */
    override fun hashCode(): Int {
        var result = 0
        result = 31 * result + (aspect_ratio?.hashCode()?:0)
        result = 31 * result + (height?.hashCode()?:0)
        result = 31 * result + (iso_639_1?.hashCode()?:0)
        result = 31 * result + (file_path?.hashCode()?:0)
        result = 31 * result + (vote_average?.hashCode()?:0)
        result = 31 * result + (vote_count?.hashCode()?:0)
        result = 31 * result + (width?.hashCode()?:0)
        return result
    }

    override fun toString(): String {
        return "Profiles(aspect_ratio=$aspect_ratio, height=$height, iso_639_1=$iso_639_1, file_path=$file_path, vote_average=$vote_average, vote_count=$vote_count, width=$width)"
    }


    companion object{

        /**
         * Any failure is caught and yields an empty list, including a null bundle tripping the !!
         * check or JSON that does not parse.
         */
        fun listFromBundle(bundle: Bundle?): List<String>{
            return try {
               bundle!!.getString("item").run {
                    // The anonymous TypeToken subclass keeps the List<String> type argument, so
                    // Gson decodes each element as a string.
                    Gson().fromJson<List<String>>(this, object : TypeToken<List<String>>(){}.type)
                }
            }
            catch (ignored: Throwable){
                emptyList()
            }
        }

        /**
         * Writes the list as a JSON array under "item", the key listFromBundle reads back.
         */
        fun listToBundle(list: List<String>): Bundle{
            return Bundle().also {
                it.putString("item", Gson().toJson(list))
            }
        }
    }
}
