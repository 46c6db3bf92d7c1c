package com.galvalio.x9xtream.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * One programme of the XMLTV guide. start and stop are in seconds. channelId is the guide's
 * channel id in lower case, as channels' epgChannelId are matched; channelIdOriginal keeps it
 * as the guide wrote it.
 */
@Entity(tableName = "epg_programs", indices = [Index(value = ["channel_id", "start"])])
class EPGProgram {
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0
    var start: Long = 0
    var stop: Long = 0
    var title: String = ""
    var description: String = ""
    @ColumnInfo(name = "channel_id")
    var channelId: String = ""
    @ColumnInfo(name = "channel_id_original")
    var channelIdOriginal: String = ""
}
