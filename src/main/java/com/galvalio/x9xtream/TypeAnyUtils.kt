/*
 * Turns loosely typed fields, which may arrive as a single String or as a List, into plain
 * strings, string lists or a rating. Each helper branches on the runtime type and keeps only
 * String elements. Any other type gives an empty or null result instead of throwing.
 */
package com.galvalio.x9xtream

import android.text.TextUtils

class TypeAnyUtils {
    companion object {
        /**
         * Takes the last '/' segment, then the text before its first '_'. For example,
         * "/a/123_x.jpg" gives "123". Any failure becomes "".
         */
        private fun tmdbIdFromPath(path: String): String {
            return runCatching {
                path.split("/").last().split("_")[0]
            }.getOrDefault("")
        }

        /**
         * Only the first list element is used, and only when it is a String.
         */
        fun extractTMDBIdFromBackdrop(data: Any?): String {
            return when (data) {
                is List<*> -> {
                    if (data.isEmpty()) "" else {
                        data.first()?.let {
                            if (it is String) tmdbIdFromPath(it) else ""
                        } ?: ""
                    }
                }
                is String -> tmdbIdFromPath(data)
                else -> ""
            }
        }

         /**
          * Non-String list elements are dropped, and any other input type gives an empty list.
          */
         fun getBackdrops(value: Any?): ArrayList<String> {
            val backDrops: ArrayList<String> = ArrayList()
            when (value) {
                is List<*> -> {
                    value.forEach {
                        if (it is String) backDrops.add(it)
                    }
                }
                is String -> {
                    backDrops.add(value)
                }
                else -> {
                    //Nothing
                }
            }
            return backDrops
        }

         /**
          * Returns null unless the chosen value is non-empty and contains "http" somewhere. For
          * example, "/p/1.jpg" gives null, and a list whose first element is not a String also
          * gives null.
          */
         fun getFirstBackdrop(value: Any?): String? {
            var backDrop: String? = null
            when (value) {
                is List<*> -> {
                    backDrop = if (value.isEmpty()) null else {
                        value.first()?.let {
                            if (it is String) it else null
                        }
                    }
                }
                is String -> {
                    backDrop = value
                }
            }
            return if (backDrop.isNullOrEmpty() || backDrop.contains("http").not()) null
            else backDrop
        }


         /**
          * List elements are joined with no separator, so ["Drama","Crime"] becomes "DramaCrime".
          * Non-String elements add nothing.
          */
         fun getGenre(value: Any?): String {
             return when (value) {
                 is String -> value
                 is List<*> -> value.joinToString("") { if (it is String) it else "" }
                 else -> ""
             }
        }

        /**
         * Every String element is followed by " ,\n", so ["A","B"] gives "A ,\nB ,\n", with a
         * trailing separator.
         */
        fun getPersonNames(value: Any?): String {
            return when (value) {
                is String -> value
                is List<*> -> value.joinToString("") { if (it is String) "$it ,\n" else "" }
                else -> ""
            }
        }

        /**
         * Halves the parsed number, so "8.4" gives 4.2. Null, empty or unparseable input gives 0f.
         */
        fun getRating(string: String?): Float {
            return when {
                TextUtils.isEmpty(string) -> 0f
                else -> runCatching { string!!.toFloat() / 2f }.getOrDefault(0f)
            }
        }
    }
}
