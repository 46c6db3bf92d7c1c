/*
 * Opens the packs list the way the home screen does and checks that it holds two billing products
 * with their prices, followed by two fixed rows, and that each row starts its own screen. Product
 * rows pass a Pack as intent extras, which Pack.fromBundle reads back for comparison.
 */
package com.galvalio.x9xtream.inAppBilling

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.briletra.inAppBilling.MyBillingUtility
import com.galvalio.x9xtream.R
import com.galvalio.x9xtream.home.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PacksActivityTest {
    @Before
    fun setUp() = resetBilling()

    @Test
    fun packsAreListedWithTheirPricesAndOpenTheirScreens() {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        home.findViewById<View>(R.id.btn_get_premium).performClick()
        // PacksActivity is built from the intent the premium button actually started, so it
        // receives exactly what the home screen sends.
        val act = Robolectric.buildActivity(PacksActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        idleMain()
        @Suppress("UNCHECKED_CAST")
        val adapter = act.binding.rv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Four rows: the yearly subscription, the one-time product, the free trial and the
        // activation by device id.
        assertEquals(4, adapter.itemCount)
        // No layout pass runs here, so each row is created with view type 0, bound to position i
        // through the adapter and then clicked; the started intent is read right after each click.
        fun open(i: Int) = adapter.createViewHolder(act.binding.rv, 0).also { adapter.bindViewHolder(it, i) }.itemView
            .apply { performClick() }

        val expected = listOf(
            Triple(MyBillingUtility.PRODUCT_YEARLY, "19.99", AboutPackActivity::class.java),
            Triple(MyBillingUtility.PRODUCT_ONE_TIME, "29.99", AboutPackInAppActivity::class.java)
        )
        expected.forEachIndexed { i, (sku, price, screen) ->
            open(i)
            val intent = shadowOf(act).nextStartedActivity
            assertEquals(screen.name, intent.component!!.className)
            // The pack travels as intent extras, and its SKU, price and description must match the
            // product at that row's position.
            val pack = Pack.fromBundle(intent.extras)!!
            assertEquals(sku, pack.sku)
            assertEquals(price, pack.price)
            assertEquals("Stand-in product $sku", pack.des)
        }
        // The free trial and the activation by device id follow, each opening its screen.
        listOf(R.string.free_trial to AboutPackCustomTrialActivity::class.java,
            R.string.payment_method to AboutPackCustomActivity::class.java).forEachIndexed { i, (title, screen) ->
            assertEquals(act.getString(title), open(2 + i).findViewById<TextView>(R.id.tv_title).text.toString())
            // These rows carry no pack, so each is identified by its title text before its started
            // screen is checked.
            assertEquals(screen.name, shadowOf(act).nextStartedActivity.component!!.className)
        }
    }
}
