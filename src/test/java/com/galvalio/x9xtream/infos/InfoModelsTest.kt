/*
 * Checks that ModelMovieInfo.fromJson and ModelSeriesInfo.fromJson turn truncated or empty JSON
 * into a default or empty model instead of throwing.
 */
package com.galvalio.x9xtream.infos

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
    fun brokenSeriesJsonGivesEmptyModel() {
        // A series cut off inside the episodes map yields no seasons and a null episodes field
        // rather than a partial result.
        val m = ModelSeriesInfo.fromJson("{\"episodes\": {\"1\": [")
        assertTrue(m.seasons.isEmpty())
        assertNull(m.episodes)
    }
}
