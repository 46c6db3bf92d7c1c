/*
 * Holds shared keys, action strings and numeric codes for content types, special category ids and
 * sort orders, and turns a sort-order code into the column-and-direction text used to order
 * results. The order codes 1 to 14 are all distinct, so a single Int can carry any sort choice,
 * and toStringSort maps each one to its clause. Some codes share a clause: 5 and 11 both give
 * last_modified desc, and 4, 6 and 7 all give added DESC.
 */
package com.galvalio.x9xtream

class CONSTANTS {
    companion object {
        const val KEY_STREAM_TYPE = "strm_type"
        const val CATEGORIES_LIVE_TV = 1
        const val CATEGORIES_MOVIES = 2
        const val CATEGORIES_SERIES = 3
        const val CATEGORIES_TYPE_KEY = "categories_type"
        const val CATEGORY_ID_ALL = "-30"
        const val CATEGORY_ID_RECENT_ADDED = "-28"
        const val ACTION_SEARCH_KEY = "search"
        const val ACTION_SEARCH = 1
        const val CATEGORY_ID_RECENT_WATCHED = "-27"
        const val CATEGORY_ID_FAVORITE = "-29"
        const val NUMBER_OF_RECENTLY_WATCHED_RESULT = 30
        const val NUMBER_OF_RECENTLY_ADDED_RESULT = 50
        const val ORDER_CATEGORIES_DEFAULT = 1
        const val ORDER_CATEGORIES_A_TO_Z = 2
        const val ORDER_CATEGORIES_Z_TO_A = 3
        const val ORDER_MOVIES_DEFAULT = 4

        const val ORDER_SERIES_DEFAULT = 5

        const val ORDER_TVS_DEFAULT = 6

        const val ORDER_ADDED_RECENT_FIRST = 7
        const val ORDER_ADDED_RECENT_LAST = 8
        const val ORDER_NAME_A_TO_Z = 9
        const val ORDER_NAME_Z_TO_A = 10
        const val ORDER_MODIFIED_RECENT_FIRST = 11
        const val ORDER_MODIFIED_RECENT_LAST = 12
        const val ORDER_NUM_ASC = 13
        const val ORDER_NUM_DESC = 14
        const val DEMO_MODE = false
        const val LANGUAGE_CHANGE_REQUEST = 1
        const val RADIO_FAVORITES_iso_3166_1 = "favorite_radios"
        const val MILLIS_DIVISOR = 10000
        const val ACTION_DOWNLOAD_COMPLETED = "com.galvalio.x9xtream.downloadcompleted"
        const val ACTION_TOGGLE_RADIO = "com.galvalio.x9xtream.toggleradioplayback"
        const val ACTION_NEXT_RADIO = "com.galvalio.x9xtream.nextradioplayback"
        const val ACTION_PREVIOUS_RADIO = "com.galvalio.x9xtream.previousradioplayback"
        const val ACTION_CANCEL_RADIO = "com.galvalio.x9xtream.cancelradioplayback"
        const val ACTION_REFRESH = "com.galvalio.x9xtream.refresh"
    }
}

/**
 * Matches the receiver against the ORDER_* codes and returns a column name followed by a
 * direction. For example, 9 gives "name asc" and 2 gives "category_name ASC". The direction word
 * is upper case in some entries and lower case in others.
 */
fun Int.toStringSort(): String{
         // An unknown code gives an empty string.
         return when (this) {
            CONSTANTS.ORDER_CATEGORIES_DEFAULT -> "sort ASC"
            CONSTANTS.ORDER_CATEGORIES_A_TO_Z -> "category_name ASC"
            CONSTANTS.ORDER_CATEGORIES_Z_TO_A -> "category_name DESC"
            // ORDER_SERIES_DEFAULT gives the same text as ORDER_MODIFIED_RECENT_FIRST, so the most
            // recently modified entries come first.
            CONSTANTS.ORDER_SERIES_DEFAULT -> "last_modified desc"
            CONSTANTS.ORDER_MODIFIED_RECENT_LAST -> "last_modified asc"
            CONSTANTS.ORDER_MODIFIED_RECENT_FIRST -> "last_modified desc"
            CONSTANTS.ORDER_NUM_ASC -> "num asc"
            CONSTANTS.ORDER_NUM_DESC -> "num desc"
            CONSTANTS.ORDER_ADDED_RECENT_LAST -> "added asc"
            CONSTANTS.ORDER_ADDED_RECENT_FIRST -> "added DESC"
            // ORDER_TVS_DEFAULT and ORDER_MOVIES_DEFAULT give the same text as
            // ORDER_ADDED_RECENT_FIRST, so the newest added entries come first.
            CONSTANTS.ORDER_TVS_DEFAULT -> "added DESC"
            CONSTANTS.ORDER_MOVIES_DEFAULT -> "added DESC"
            CONSTANTS.ORDER_NAME_A_TO_Z -> "name asc"
            CONSTANTS.ORDER_NAME_Z_TO_A -> "name desc"
            else -> ""
        }
}
