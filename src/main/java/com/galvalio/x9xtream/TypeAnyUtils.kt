package com.galvalio.x9xtream

import android.text.TextUtils

class TypeAnyUtils {
    companion object {
        /**
         * Takes the last path segment up to its first underscore, e.g. "/p/123_abc.jpg" gives
         * "123". Any failure gives an empty string.
         */
        private fun extractNow(string: String): String {
            return runCatching {
                string.split("/").last().split("_")[0]
            }.getOrDefault("")
        }

        /**
         * For a list, only the first element counts, and only if it is a string.
         */
        fun extractTMDBIdFromBackdrop(data: Any?): String {
            return when (data) {
                is List<*> -> {
                    return if (data.isEmpty()) "" else {
                        data.first()?.let {
                            if (it is String) extractNow(it) else ""
                        } ?: ""
                    }
                }
                is String -> extractNow(data)
                else -> ""
            }
        }

         /**
          * Non-string list items are skipped. Input that is neither a list nor a string gives an
          * empty list.
          */
         fun getBackdrops(smt: Any?): ArrayList<String> {
            val backDrops: ArrayList<String> = ArrayList()
            when (smt) {
                is List<*> -> {
                    smt.forEach {
                        if (it is String) backDrops.add(it)
                    }
                }
                is String -> {
                    backDrops.add(smt)
                }
                else -> {
                    //Nothing
                }
            }
            return backDrops
        }

         fun getFirstBackdrop(smt: Any?): String? {
            var backDrop: String? = null
            when (smt) {
                is List<*> -> {
                    backDrop = if (smt.isEmpty()) null else {
                        smt.first()?.let {
                            if (it is String) it else null
                        }
                    }
                }
                is String -> {
                    backDrop = smt
                }
            }
            // Only non-empty values containing "http" are returned; anything else becomes null.
            return if (backDrop.isNullOrEmpty() || backDrop.contains("http").not()) null
            else backDrop
        }


         /**
          * List items are joined with no separator, and non-string items add nothing.
          */
         fun getGenre(smt: Any?): String {
             return when (smt) {
                 is String -> smt
                 is List<*> -> smt.joinToString("") { if (it is String) it else "" }
                 else -> ""
             }
        }

        /**
         * Each string item is followed by " ,\n", so ["A","B"] gives "A ,\nB ,\n".
         */
        fun getPersonNames(smt: Any?): String {
            return when (smt) {
                is String -> smt
                is List<*> -> smt.joinToString("") { if (it is String) "$it ,\n" else "" }
                else -> ""
            }
        }

        /**
         * Halves the parsed value, e.g. "7.5" gives 3.75. Null, empty or unparsable input gives 0.
         */
        fun getRating(string: String?): Float {
            return when {
                TextUtils.isEmpty(string) -> 0f
                else -> runCatching { string!!.toFloat() / 2f }.getOrDefault(0f)
            }
        }
    }
}
