/*
 * Carries a list of LiveTvStream items through a Bundle as one Gson JSON string under ep_list. The
 * TypeToken lets Gson rebuild the generic ArrayList element type.
 */
package com.galvalio.x9xtream.database

import android.os.Bundle
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class ChannelsSerializer {
    companion object{
        fun fromBundle(bundle: Bundle?): ArrayList<LiveTvStream>? {
            if (bundle == null || !bundle.containsKey("ep_list")) return null
            val jsonStr = bundle.getString("ep_list")
            val gson = Gson()
            val type = object : TypeToken<ArrayList<LiveTvStream>>() {}.type
            return gson.fromJson(jsonStr, type)
        }

        fun toBundle(list: ArrayList<LiveTvStream>?): Bundle {
            val b = Bundle()
            // A null list is written as an empty string, so the ep_list key still exists and
            // fromBundle passes Gson empty text.
            if (list == null) b.putString("ep_list","")
            else {
                val gson = Gson()
                val s = gson.toJson(list)
                b.putString("ep_list", s)
            }
            return b
        }
    }

}
