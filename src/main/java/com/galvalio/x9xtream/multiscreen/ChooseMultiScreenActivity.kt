/*
 * Shows five buttons, each of which opens the multi-screen activity with its own number from 1 to
 * 5 stored under the "choice" extra.
 */
package com.galvalio.x9xtream.multiscreen

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.galvalio.x9xtream.databinding.ActivityChooseMultiScreenBinding

class ChooseMultiScreenActivity : AppCompatActivity() {
    lateinit var binding: ActivityChooseMultiScreenBinding

    /**
     * The number is passed on unchecked; the only callers are the buttons set up in onCreate, and
     * each passes a fixed value.
     */
    fun choose(choice: Int){
        startActivity(
            Intent(this, MultiScreenActivity::class.java)
                .putExtra("choice", choice)
        )
        // Finishing right after the start removes the chooser from the back stack, so leaving the
        // multi-screen activity does not come back here.
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityChooseMultiScreenBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.btnMulti1.setOnClickListener { choose(1) }
        binding.btnMulti2.setOnClickListener { choose(2) }
        binding.btnMulti3.setOnClickListener { choose(3) }
        binding.btnMulti4.setOnClickListener { choose(4) }
        binding.btnMulti5.setOnClickListener { choose(5) }
    }

}
