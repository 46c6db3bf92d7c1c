package com.galvalio.x9xtream.inAppBilling

import android.os.Bundle
import com.google.gson.Gson

/**
 * A product on sale: sku is the billing product id, duration is in days (0 for a lifetime
 * purchase), price is the amount (empty while the billing product details are not known).
 */
class Pack(val sku: String, val duration: Int, val price: String, val des: String) {

    fun toBundle(): Bundle = Bundle().apply { putString("pack", Gson().toJson(this@Pack)) }

    companion object {
        fun fromBundle(bundle: Bundle?): Pack? =
            bundle?.getString("pack")?.let { Gson().fromJson(it, Pack::class.java) }
    }
}
