package com.galvalio.x9xtream.start

import android.content.Context
import android.os.Bundle
import com.galvalio.x9xtream.BaseActivity
import com.galvalio.x9xtream.databinding.ActivitySpBinding

class SpActivity : BaseActivity() {

    private lateinit var binding: ActivitySpBinding

    companion object {
        fun launch(context: Context) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    fun nowProceed() {
    }
}
