/*
 * Shows a bottom sheet listing categories loaded from the activity's dao by type and sort, and
 * hands the tapped category to a caller-supplied listener before closing. The caller sets
 * currentCategory, catsType, sort, the activity and the listener before the view is created,
 * because onViewCreated reads them once. The load runs in the sheet's lifecycle scope. It records
 * the index of the current category and then passes the list to the adapter, whose list-changed
 * callback scrolls to that index.
 */
package com.galvalio.x9xtream.home

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.galvalio.x9xtream.BaseActivity
import com.galvalio.x9xtream.R
import com.galvalio.x9xtream.database.Category
import com.galvalio.x9xtream.databinding.SheetEmbedBinding
import com.galvalio.x9xtream.home.adapters.CatsEmbeddedAdapter

import java.lang.ref.WeakReference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class EmbedSheet : BottomSheetDialogFragment(){

    override fun getTheme(): Int {
       return R.style.CustomBottomSheetDialogTheme
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = BottomSheetDialog(requireContext(), theme)
        // Set on the behavior before the dialog is returned, so the sheet opens fully expanded.
        dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        return dialog
    }
    /**
     * Index of currentCategory in the loaded list, or -1 when no entry's categoryId matches.
     */
    var selectedPosition = 0
    var currentCategory: Category? = null
    var catsType = 0
    var sort = 0
    /**
     * Valid only from onCreateView onward.
     */
    lateinit var binding: SheetEmbedBinding
    /**
     * Held weakly so the sheet does not keep the activity alive; a cleared or unset reference
     * skips the load.
     */
    private var baseActivityRef:WeakReference<BaseActivity>? = null
    fun setBaseActivity(baseActivity: BaseActivity) {
        this.baseActivityRef = WeakReference(baseActivity)
    }
    private var onClick: ((Category) -> Unit)? = null
    fun setOnClick(listener: (Category) -> Unit) {
        onClick = listener
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = SheetEmbedBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = CatsEmbeddedAdapter()
        adapter.selected = currentCategory
        // Relies on selectedPosition being assigned first, which the load does before it calls
        // setList.
        adapter.setOnListChanged {
            binding.rvCats.scrollToPosition(selectedPosition)
        }
        // Swallow clicks on the sheet's root
        binding.root.setOnClickListener {

        }
        binding.rvCats.adapter = adapter
        // Forwards the pick to the listener, if one is set, and always dismisses the sheet.
        adapter.onClick = {
            onClick?.invoke(it)
            dismiss()
        }

        baseActivityRef?.get()?.let {baseActivity->
            // Tied to the sheet, so a sheet closed before the query ends is let go.
            lifecycleScope.launch(Dispatchers.IO) {
            val cats = baseActivity.dao.getCats(catsType, sort)
            selectedPosition = cats.indexOfFirst {
                it.categoryId == currentCategory?.categoryId
            }
                adapter.setList(cats)
            }

        }


    }

}
