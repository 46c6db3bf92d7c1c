/*
 * Converts a Boolean to 1 or 0 for integer database columns.
 */
package com.galvalio.x9xtream.database

fun Boolean.toDbInt() = if (this) 1 else 0
