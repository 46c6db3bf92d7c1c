/*
 * Lets the user set the parent email: the field starts with the saved address, and the button
 * checks the typed address against Android's email pattern before saving it.
 */
package com.galvalio.x9xtream.parent

import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.galvalio.x9xtream.BaseActivity
import com.galvalio.x9xtream.R
import com.galvalio.x9xtream.ToastUtils
import com.galvalio.x9xtream.databinding.SettingParentSettingBinding

/** Sets the parent email; once one is set, the category pages open. */
class ParentSettingFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = SettingParentSettingBinding.inflate(inflater, container, false)
        // The host must be a BaseActivity; any other host makes this cast throw.
        val prefsX = (requireActivity() as BaseActivity).prefsX
        binding.etEmail.setText(prefsX.parentEmail)
        binding.btnEmail.setOnClickListener {
            val email = binding.etEmail.text.toString().trim()
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                binding.etEmail.error = getString(R.string.enter_valid_email)
                // An invalid address only shows the error on the field; the saved email stays
                // unchanged.
                return@setOnClickListener
            }
            prefsX.parentEmail = email
            ToastUtils.systemToast(context, R.string.saved)
        }
        return binding.root
    }
}
