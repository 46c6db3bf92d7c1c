/*
 * Shows a person's profile for the id passed in the launching intent, then a gallery of their
 * profile images. refresh fetches the person. Only a successful, non-empty reply fills the views
 * and then requests the images; any other outcome shows an error toast and closes the screen. The
 * image paths become full URLs shared by the grid adapter and a new slider adapter.
 */
package com.galvalio.x9xtream.infos

import android.os.Bundle
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.WindowInsetsCompat

import com.galvalio.x9xtream.BaseActivity
import com.galvalio.x9xtream.MyUtils
import com.galvalio.x9xtream.R
import com.galvalio.x9xtream.TypeAnyUtils
import com.galvalio.x9xtream.database.TMImages
import com.galvalio.x9xtream.database.TmPerson
import com.galvalio.x9xtream.databinding.ActivityPersonInfoBinding
import com.galvalio.x9xtream.home.adapters.PersonsAdapter
import com.galvalio.x9xtream.home.adapters.SliderBackdropAdapter
import com.galvalio.x9xtream.retrofit.RetrofitClient
import com.galvalio.x9xtream.enqueue
import com.galvalio.x9xtream.showErrorToast
import com.smarteist.autoimageslider.SliderAnimations

class PersonInfoActivity : BaseActivity() {
    lateinit var binding: ActivityPersonInfoBinding
    private val imagesAdapter = PersonsAdapter()
    /**
     * A missing "id" extra leaves this empty, and the empty value is still sent to both requests.
     */
    private var id = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPersonInfoBinding.inflate(layoutInflater)
        setContentView(binding.root)
        drawStatus()
        id = intent.getStringExtra("id") ?: ""
        binding.btnBack.setOnClickListener { onBackPressed() }
        binding.rvImages.adapter = imagesAdapter
        refresh()
    }

    private fun onPerson(person: TmPerson) {
        binding.tvName.text = person.name
        binding.tvDob.text = person.birthday
        binding.tvPob.text = person.place_of_birth
        // Any throwable from the poster load is swallowed, so the other fields still fill; a null
        // profile_path is sent as an empty string.
        try {
            MyUtils.loadTmPoster(binding.ivLogo, person.profile_path ?: "", "w300")
        } catch (_: Throwable) {
        }
        // "2" shows male, "1" female, and any other value, null included, shows unknown.
        if (person.gender == "2") {
            binding.tvGender.text = getString(R.string.male)
        } else if (person.gender == "1") {
            binding.tvGender.text = getString(R.string.female)
        } else {
            binding.tvGender.text = getString(R.string.unknown)
        }
        binding.tvAlsoKnownAs.text = TypeAnyUtils.getPersonNames(person.also_known_as)
        binding.tvKnownFor.text = person.known_for_department
        binding.tvPlot.text = person.biography
    }

    private fun refreshImages() {
        // A failed or empty image reply is ignored and leaves the gallery empty, unlike refresh,
        // which closes the screen.
        RetrofitClient.api.getImages(id).enqueue { response, error ->
            if (response != null && response.isSuccessful && error == null) {
                response.body()?.let {
                    onImages(it)
                }
            }
        }
    }

    private fun onImages(images: TMImages) {
        // A null profiles list skips everything. Each path gets the stored TMDB_IMAGES_URL prefix
        // plus "original/", so a.jpg becomes that prefix followed by original/a.jpg.
        images.profiles?.map { prefsX.getString("TMDB_IMAGES_URL") + "original/${it.file_path}" }?.let {
            imagesAdapter.setList(it)
            val adapter = SliderBackdropAdapter()
            adapter.renewItems(it)
            binding.sliderView.setSliderAdapter(adapter)

            // The fade and auto-cycling are set only when isLand() returns true.
            if (isLand()) {
                binding.sliderView.setSliderTransformAnimation(SliderAnimations.FADETRANSFORMATION)
                binding.sliderView.isAutoCycle = true
                binding.sliderView.startAutoCycle()
            }
        }

    }

    override fun refresh() {
        RetrofitClient.api.getPerson(id).enqueue { response, error ->
            if (response != null && response.isSuccessful && error == null && response.body() != null) {
                response.body()?.let {
                    onPerson(it)
                    refreshImages()
                }
            } else {
                showErrorToast()
                finish()
            }
        }
    }

    override fun onInsets(root: View, windowInset: WindowInsetsCompat): WindowInsetsCompat {
        val bars = windowInset.getInsets(WindowInsetsCompat.Type.systemBars())
        val params = binding.myToolbar.layoutParams as ConstraintLayout.LayoutParams
        params.topMargin = bars.top
        // The indicators sit 1.8 times the top inset down, so a 60 px bar gives a 108 px margin.
        binding.sliderView.setIndicatorMargins(0, (bars.top * 1.8f).toInt(), 0, 0)
        binding.myToolbar.layoutParams = params
        return WindowInsetsCompat.CONSUMED
    }
}
