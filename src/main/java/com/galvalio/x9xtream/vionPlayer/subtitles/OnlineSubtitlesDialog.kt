/*
 * Runs the online subtitle search dialog and adds a chosen subtitle to the running player. The
 * spinner stores the search language in activity.prefsX.subLangSearch, and search reads it from
 * there to build the request URL. The reply is parsed with Gson and its data fills the shared
 * adapter. Tapping a result downloads the file into Downloads/Subtitles and then adds it to
 * activity.mediaPlayer as a selected subtitle slave. binding is set in onCreate, so search,
 * onResult and the click handler all depend on onCreate having run.
 */
package com.galvalio.x9xtream.vionPlayer.subtitles

import android.app.Dialog
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import com.google.gson.Gson
import com.galvalio.x9xtream.MyUtils
import com.galvalio.x9xtream.R
import com.galvalio.x9xtream.databinding.DialogOnlineSubtitlesBinding
import com.galvalio.x9xtream.enqueue
import com.galvalio.x9xtream.retrofit.RetrofitClient
import com.galvalio.x9xtream.settings.SpinnerListener
import com.galvalio.x9xtream.settings.getSubtitlesLanguages
import com.galvalio.x9xtream.showErrorToast
import com.galvalio.x9xtream.vionPlayer.VionPlayerActivity
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.apache.commons.io.FilenameUtils
import org.videolan.libvlc.interfaces.IMedia

class OnlineSubtitlesDialog(
    var activity: VionPlayerActivity
) : Dialog(activity) {

    lateinit var binding: DialogOnlineSubtitlesBinding
    /**
     * The same instance is attached to the RecyclerView and given its click handler in onCreate,
     * and refilled by search and onResult.
     */
    val adapter = OnlineSubtitlesAdapter()

    private fun onResult(result: SubtitlesSearchResponse){
        binding.pbRefreshing.visibility = View.GONE
        adapter.setList( result.data )
    }

    private fun search(query: String){
        binding.pbRefreshing.visibility = View.VISIBLE
        // Old results are cleared before the request is sent, so stale rows never show while the
        // spinner runs.
        adapter.setList(ArrayList())

        // The SUBTITLES_URL preference is joined directly with "search.php". Uri.encode escapes
        // the query, so "two words" is sent as "two%20words".
        val url = activity.prefsX.getString("SUBTITLES_URL") + "search.php?language=${activity.prefsX.subLangSearch}&query=${Uri.encode(query)}"
        RetrofitClient.api.getString(url).enqueue { response, e ->
            if( response != null && response.isSuccessful && e == null && response.body() != null ){
                val resp = Gson().fromJson(response.body(), SubtitlesSearchResponse::class.java)
                if( resp != null ) {
                    onResult(resp)
                    return@enqueue
                }
            }
            // A failed search ends the spinner and says so.
            binding.pbRefreshing.visibility = View.GONE
            activity.showErrorToast(activity.getString(R.string.failed_to_load))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = DialogOnlineSubtitlesBinding.inflate(
            layoutInflater
        )
        setContentView(binding.root)

        binding.btnClose.setOnClickListener {
            dismiss()
        }

        binding.recyclerView.adapter = adapter

        binding.btnSearch.setOnClickListener {
            val query = binding.etQuery.text.toString()
            // An empty query sends no request, and the current results stay on screen.
            if( TextUtils.isEmpty(query) ) return@setOnClickListener
            search(query)
        }

        // The file path is Downloads/Subtitles/<title>.<ext>. The title is passed through
        // MyUtils.makeFilenameSafe, and the extension comes from the item's URL, so ".../x.srt"
        // gives a file ending in ".srt".
        adapter.onClick = { item ->
            val dir = File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Subtitles"
            )
            if( !dir.exists() ) dir.mkdirs()

            val ext = FilenameUtils.getExtension(item.url)
            val title = MyUtils.makeFilenameSafe(item.title) + "." + ext

            val file = File(dir, title.trim() )

            CoroutineScope(Dispatchers.IO).launch {
                // The download, attach and dismiss steps run in order inside one IO coroutine, so
                // the player gets the file only after downloadFile returns.
                MyUtils.downloadFile(item.url, file)
                activity.mediaPlayer?.addSlave(IMedia.Slave.Type.Subtitle, Uri.fromFile(file), true)
                dismiss()
            }
        }

        setupSpinner()
    }

    fun setupSpinner(){
        val languages = getSubtitlesLanguages()
        val adapter = ArrayAdapter(activity, android.R.layout.simple_spinner_dropdown_item, languages.map { it.toString() } )
        binding.spinner.adapter = adapter

        // If no entry matches the stored code, indexOfFirst returns -1 and the spinner keeps its
        // default first entry.
        val selectedIndex = languages.indexOfFirst { it.code == activity.prefsX.subLangSearch }
        if( selectedIndex >= 0 ) binding.spinner.setSelection( selectedIndex )

        binding.spinner.onItemSelectedListener = object : SpinnerListener() {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The stored code is what the next search sends as its language parameter.
                activity.prefsX.subLangSearch = languages[position].code
            }
        }
    }
}
