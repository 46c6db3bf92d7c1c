/*
 * Holds one stored playlist as a Room row in table "playlist" and turns its host, username and
 * password into request and playback URLs. Most methods splice those three fields into a path or
 * into a player_api.php query string with an action parameter. The play URL methods also read
 * format flags from PrefsX. The Chromecast variant may pass its URL to MyUtils.getRealStreamUrl
 * before reporting it through a callback. A playlist moves between components as Gson JSON inside
 * a Bundle, and the type field picks the API branch wherever isApiPlaylist or getPrefix is used.
 */
package com.galvalio.x9xtream.database

import android.os.Bundle
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.galvalio.x9xtream.MyUtils
import com.galvalio.x9xtream.PrefsX
import com.galvalio.x9xtream.catchup.Epg_listings
import com.galvalio.x9xtream.removeSpecialCharacters

/**
 * Room assigns id on insert when it is 0, because of autoGenerate; the SerializedName keys set the
 * JSON names used by toBundle and fromBundle, while id keeps its field name.
 */
@Entity(tableName = "playlist")
data class Playlist(

    @PrimaryKey(autoGenerate = true)
    val id: Int,

    @SerializedName("name")
    var name: String,

    @SerializedName("username")
    var username: String,

    @SerializedName("password")
    var password: String,

    @SerializedName("host")
    var host: String,

    @SerializedName("url")
    var url: String,


    /**
     * Playlist type; 1 is an API playlist.
     */
    @SerializedName("type")
    val type: Int = 1,

    @SerializedName("is_current") // Whether or not this playlist is the current one
    var isCurrent: Boolean = false
) {

    /**
     * Type 1, the same test as isApiPlaylist, yields username; any other type yields name.
     */
    fun getPrefix(): String{
        return if (type == 1) username else name
    }

    fun getCatchupUrl(streamId: String?): String{
        return "$host/player_api.php?username=$username&password=$password"+
                "&action=get_simple_data_table&stream_id=$streamId"
    }

    fun getTVPlayUrl(prefsX: PrefsX, streamId: String?): String{
        // Only FORMAT_PORT_HLS gets the /live/ path with an .m3u8 suffix; FORMAT_NORMAL and any
        // other value fall to the bare host/username/password/streamId path.
        return if(prefsX.streamFormat == FORMAT_PORT_HLS){
            "$host/live/$username/$password/$streamId.m3u8"
        }
        else
            "$host/$username/$password/$streamId"
    }

    /**
     * Reports the cast URL through onSuccess instead of returning it, because the redirect branch
     * waits on MyUtils.getRealStreamUrl; when chromeCastRedirectURL is off, onSuccess runs before
     * this method returns.
     */
    fun getTVPlayUrlChromeCast(prefsX: PrefsX, tvStream: LiveTvStream, onSuccess: (String) -> Unit) {
        // Non-API playlists build no stream path of their own, so the stream's itemUrl is used,
        // and a null itemUrl becomes an empty string.
        if (!isApiPlaylist) {
            if (prefsX.chromeCastRedirectURL) {
                MyUtils.getRealStreamUrl(tvStream.itemUrl?:"") {
                    MyUtils.log("not playlist user... getRealURL $it")
                    onSuccess(it)
                }
            } else {
                MyUtils.log("not playlist user... gross ${tvStream.itemUrl}")
                onSuccess(tvStream.itemUrl?:"")
            }
        } else {
            // The test is the reverse of getTVPlayUrl: only FORMAT_NORMAL gives the bare path, and
            // every other value, FORMAT_PORT_HLS included, gives the /live/ .m3u8 form.
            val url = if (prefsX.chromeCastFormat == FORMAT_NORMAL)
                "$host/$username/$password/${tvStream.streamId}"
            else
                "$host/live/$username/$password/${tvStream.streamId}.m3u8"

            if (prefsX.chromeCastRedirectURL) {
                MyUtils.getRealStreamUrl(url) {
                    MyUtils.log("Playlist user... getRealURL $it")
                    onSuccess(it)
                }
            } else {
                MyUtils.log("Playlist user... gross $url")
                onSuccess(url)
            }
        }
    }

    /**
     * Builds a timeshift.php URL with a fixed duration of 60. On any throw it returns an empty
     * string, so callers must check for that. A start string shorter than 14 characters is one
     * case that makes substring throw.
     */
    fun getTimeShiftStream(liveTvStream: LiveTvStream, epgListings: Epg_listings): String{
        // Characters 0 to 9 are kept, the one at 10 becomes ':', 11 and 12 are kept, the one at 13
        // becomes '-', and everything from 14 on is kept; a start shaped YYYY-MM-DD HH:MM:SS
        // becomes YYYY-MM-DD:HH-MM:SS.
        return try {
            // start time rewritten as "<date>:<hour>-<rest>"
            val startTime = "${epgListings.start?.substring(0, 10)}:" +
                    "${epgListings.start?.substring(11, 13)}-" +
                    "${epgListings.start?.substring(14)}"
            val ts = liveTvStream.streamId
            "$host/streaming/timeshift.php?username=$username&password=$password&stream=$ts" +
                    ".m3u8&start=$startTime&duration=60"
        }
        catch (ignored: Throwable){
            ""
        }
    }

    fun getSeriesInfoUrl(id: String): String{
        return "$host/player_api.php?username=$username&password=$password"+
                "&action=get_series_info&series_id=$id"
    }

    fun getMovieInfoUrl(id: Int): String{
        return "$host/player_api.php?username=$username&password=$password"+
                "&action=get_vod_info&vod_id=$id"
    }

    /**
     * streamId and ext are inserted as given, so a null in either appears in the path as the text
     * null.
     */
    fun getEpisodePlayUrl(streamId: String?, ext: String?): String{
        return "$host/series/$username/$password/$streamId.$ext"
    }

    fun getMoviePlayUrl(streamId: Int, containerExtension: String?): String{
        return "$host/movie/$username/$password/$streamId.$containerExtension"
    }

    /**
     * getTSUrl and getM3U8Url differ only in the output parameter, ts or m3u8, of the same
     * m3u_plus get.php request.
     */
    fun getTSUrl(): String{
        return "${host}/get.php?username=$username&password=$password&type=m3u_plus&output=ts"
    }

    fun getM3U8Url(): String{
        return "${host}/get.php?username=$username&password=$password&type=m3u_plus&output=m3u8"
    }

    fun getSeriesUrl(): String{
        return "$host/player_api.php?username=$username&password=$password"+
                "&action=get_series"
    }

    fun getSeriesCatsUrl(): String{
        return "$host/player_api.php?username=$username&password=$password"+
                "&action=get_series_categories"
    }

    fun getTvStreamsUrl(): String{
        return "$host/player_api.php?username=$username&password=$password"+
                "&action=get_live_streams"
    }

    fun getTvCatsUrl(): String{
        return "$host/player_api.php?username=$username&password=$password"+
                "&action=get_live_categories"
    }

    /**
     * The bare player_api.php request, with no action parameter.
     */
    fun getStatusUrl(): String{
        return "$host/player_api.php?username=$username&password=$password"
    }

    fun getMoviesCatsUrl(): String{
        return "$host/player_api.php?username=$username&password=$password"+
                "&action=get_vod_categories"
    }

    /**
     * Follows the same pattern as the other player_api.php builders, written as a property with
     * action get_vod_streams.
     */
    val movieStreamsUrl: String
        get() = host + "/player_api.php?username=" + username + "&password=" + password + "&action=get_vod_streams"

    fun getXMLTVUrl(): String{
        return "${host}/xmltv.php?username=$username&password=$password"
    }

    /**
     * Lists every constructor field except id.
     */
    override fun toString(): String {
        return "name=$name , username=$username password=$password host=$host url=$url type=$type isCurrent=$isCurrent"
    }

    /**
     * Joins username, password and host with underscores, after passing the host through
     * removeSpecialCharacters. Because id, name and type do not affect it, two playlists with the
     * same account on the same host share a key.
     */
    val key: String get() {
        return "${username}_${password}_${host.removeSpecialCharacters()}"
    }

    /**
     * Serializes the whole object, id and isCurrent included, with Gson under the key "data",
     * which is the key fromBundle looks for.
     */
    fun toBundle(): Bundle{
        return Bundle().also {
            it.putString("data", Gson().toJson(this))
        }
    }

    companion object{

        /**
         * Returns null when the bundle is null or has no "data" entry; otherwise Gson rebuilds the
         * Playlist from the stored JSON.
         */
        fun fromBundle(bundle: Bundle?): Playlist?{
            return if(bundle?.containsKey("data") == true)
                bundle.getString("data").run {
                    Gson().fromJson(this, Playlist::class.java)
                }
            else null
        }
    }

    val isApiPlaylist: Boolean get() {
        return type == 1
    }

    /**
     * Uses the 31-multiplier scheme over the same eight properties that equals compares, so equal
     * playlists hash alike. Since id takes part, two rows with identical account data but
     * different ids are unequal.
     */
    override fun hashCode(): Int {
        var result = id
        result = 31 * result + name.hashCode()
        result = 31 * result + username.hashCode()
        result = 31 * result + password.hashCode()
        result = 31 * result + host.hashCode()
        result = 31 * result + url.hashCode()
        result = 31 * result + type
        result = 31 * result + (if (isCurrent) 1 else 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if(this === other) return true

        if(other !is Playlist) return false

        if(id != other.id) return false
        if(name != other.name) return false
        if(username != other.username) return false
        if(password != other.password) return false
        if(host != other.host) return false
        if(url != other.url) return false
        if(type != other.type) return false
        if(isCurrent != other.isCurrent) return false

        return true
    }
}

/**
 * Stream format codes, compared with PrefsX.streamFormat in getTVPlayUrl and with
 * PrefsX.chromeCastFormat in getTVPlayUrlChromeCast.
 */
const val FORMAT_NORMAL = 1
const val FORMAT_PORT_HLS = 2
