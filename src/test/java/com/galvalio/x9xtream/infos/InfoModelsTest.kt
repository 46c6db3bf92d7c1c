package com.galvalio.x9xtream.infos

import com.galvalio.x9xtream.TypeAnyUtils
import com.galvalio.x9xtream.database.ModelMovieInfo
import com.galvalio.x9xtream.database.ModelSeriesInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class InfoModelsTest {

    @Test
    fun brokenMovieInfoJsonGivesDefaultModel() {
        assertEquals(ModelMovieInfo(), ModelMovieInfo.fromJson("{\"info\": {\"name\": "))
        assertEquals(ModelMovieInfo(), ModelMovieInfo.fromJson(""))
    }

    @Test
    fun movieInfoReadsBackdropListAndNumericRating() {
        val m = ModelMovieInfo.fromJson(
            """{"info":{"name":"Film","rating":7,"genre":"Drama","tmdb_id":603,
               "backdrop_path":["http://img/b1.jpg","http://img/b2.jpg"]},
               "movie_data":{"container_extension":"mkv"}}"""
        )
        assertEquals("Film", m.info?.name)
        assertEquals(3.5f, TypeAnyUtils.getRating(m.info?.rating), 0.001f)
        assertEquals("603", m.info?.tmdb_id)
        assertEquals(listOf("http://img/b1.jpg", "http://img/b2.jpg"), TypeAnyUtils.getBackdrops(m.info?.backdrop_path))
        assertEquals("mkv", m.movieData.containerExtension)
    }

    @Test
    fun seriesInfoReadsSeasonsAndEpisodesWithEmptyInfo() {
        val m = ModelSeriesInfo.fromJson(
            """{"seasons":[{"season_number":1,"name":"First"}],
               "info":{"name":"Show","cover":"http://img/c.jpg"},
               "episodes":{"1":[
                 {"id":"11","episode_num":1,"title":"Pilot","container_extension":"mkv",
                  "info":{"movie_image":"http://img/e1.jpg","duration":"00:42:00","rating":8}},
                 {"id":12,"episode_num":"2","title":"Second","container_extension":"mp4","info":[]}]}}"""
        )
        assertEquals("1", m.seasons.single().season_number)
        assertEquals("Show", m.info?.name)
        val episodes = m.episodes!!.getValue("1")
        assertEquals(listOf("11", "12"), episodes.map { it.id })
        assertEquals("00:42:00", episodes[0].info?.duration)
        assertEquals("8", episodes[0].info?.rating)
        assertNull(episodes[1].info?.movie_image)
        assertEquals("mp4", episodes[1].container_extension)
    }

    @Test
    fun brokenSeriesJsonGivesEmptyModel() {
        val m = ModelSeriesInfo.fromJson("{\"episodes\": {\"1\": [")
        assertTrue(m.seasons.isEmpty())
        assertNull(m.episodes)
    }
}
