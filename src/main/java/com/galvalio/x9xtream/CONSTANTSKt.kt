package com.galvalio.x9xtream

fun Int.toStringSort(): String{
    var sort = "last_modified desc"
         // Every branch assigns, so the initial value is never returned. An unknown code gives an
         // empty string.
         when (this) {
            CONSTANTS.ORDER_CATEGORIES_DEFAULT -> sort = "sort ASC"
            CONSTANTS.ORDER_CATEGORIES_A_TO_Z -> sort = "category_name ASC"
            CONSTANTS.ORDER_CATEGORIES_Z_TO_A -> sort = "category_name DESC"
            CONSTANTS.ORDER_SERIES_DEFAULT -> sort = "last_modified desc"
            CONSTANTS.ORDER_MODIFIED_RECENT_LAST -> sort = "last_modified asc"
            CONSTANTS.ORDER_MODIFIED_RECENT_FIRST -> sort = "last_modified desc"
            CONSTANTS.ORDER_NUM_ASC -> sort = "num asc"
            CONSTANTS.ORDER_NUM_DESC -> sort = "num desc"
            CONSTANTS.ORDER_ADDED_RECENT_LAST -> sort = "added asc"
            CONSTANTS.ORDER_ADDED_RECENT_FIRST -> sort = "added DESC"
            // The live TV and movie defaults share the recently-added-first order: 6, 4 and 7 all
            // give "added DESC".
            CONSTANTS.ORDER_TVS_DEFAULT -> sort = "added DESC"
            CONSTANTS.ORDER_MOVIES_DEFAULT -> sort = "added DESC"
            CONSTANTS.ORDER_NAME_A_TO_Z -> sort = "name asc"
            CONSTANTS.ORDER_NAME_Z_TO_A -> sort = "name desc"
            else -> sort = ""
        }
    return  sort
}
