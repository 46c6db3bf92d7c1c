/*
 * Lets the user pick one channel and returns it to the activity that started this one. Categories
 * load from the database at start. Tapping a category loads its channels, and tapping a channel
 * sends that channel back as a result bundle and closes the screen. Database reads run on the IO
 * dispatcher and their results are applied on the main thread. selectedCat is shared between each
 * load and its callback, so only the answer for the latest tapped category fills the channel list.
 */
package com.galvalio.x9xtream.multiscreen

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.galvalio.x9xtream.BaseActivity
import com.galvalio.x9xtream.database.Category
import com.galvalio.x9xtream.databinding.FragmentChooseChannelBinding
import com.galvalio.x9xtream.home.adapters.TvsAdapterPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PickActivity : BaseActivity() {

    lateinit var binding: FragmentChooseChannelBinding

    private val pickerCatsAdapter = PickerCatsAdapter()
    private val streamsAdapter = TvsAdapterPlayer()

    /**
     * Holds the id of the category whose channels are shown or loading, and stays empty until the
     * first tap.
     */
    var selectedCat = ""

    private fun refreshCats() {
        setLoading(true)
        CoroutineScope(Dispatchers.IO).launch {
            val cats: List<Category> = dao.getCats(3, prefsX.tvsCatsOrder)
            withContext(Dispatchers.Main) {
                pickerCatsAdapter.list = cats
                setLoading(false)
            }
        }
    }

    private fun refreshChannels(cat: Category) {
        // Tapping the category that is already selected again starts no second load.
        if (selectedCat == cat.categoryId) {
            return
        }
        setLoading(true)
        // Set before the query starts, so a later tap overwrites it while this query is still
        // running.
        selectedCat = cat.categoryId
        CoroutineScope(Dispatchers.IO).launch {
            val channels = dao.getTvs(cat.categoryId, prefsX.tvsItemsOrder)
            withContext(Dispatchers.Main) {
                // A category tapped meanwhile has the list; this answer came too late.
                if (selectedCat != cat.categoryId) return@withContext
                streamsAdapter.setList(channels)
                setLoading(false)
            }
        }
    }

    fun setLoading(loading: Boolean) {
        binding.pbLoading.visibility = if (!loading) View.INVISIBLE else View.VISIBLE
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = FragmentChooseChannelBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.rvCats.adapter = pickerCatsAdapter
        binding.rvChannels.adapter = streamsAdapter

        pickerCatsAdapter.onSelected = { cat -> refreshChannels(cat) }
        // RESULT_OK is set only on this path; leaving with Back gives the caller the activity's
        // default cancelled result and no channel.
        streamsAdapter.onClick = { list, i ->
            val intent = Intent()
            intent.putExtras(list[i].toBundle())
            setResult(RESULT_OK, intent)
            finish()
        }

        refreshCats()
    }
}
