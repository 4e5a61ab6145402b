package com.dorrorio.app

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import androidx.fragment.app.DialogFragment

/**
 * Disclaimer shown over the login screen: Agree closes it (remembering "don't show again" when
 * ticked), Exit closes the app. It cannot be dismissed any other way.
 */
class DisclaimerDialogFragment : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_disclaimer, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val btnAgree: Button = view.findViewById(R.id.btnAgree)!!
        val btnExit: Button = view.findViewById(R.id.btnExit)!!
        val checkBox: CheckBox = view.findViewById(R.id.checkBoxDontShow)!!

        btnAgree.setOnClickListener(ViewClickListener(3, this, checkBox))
        btnExit.setOnClickListener { requireActivity().finishAffinity() }
        checkBox.setOnClickListener(DialogClickListener(checkBox, 1))
        btnAgree.onFocusChangeListener = FocusRouterListener(5)
        btnExit.onFocusChangeListener = FocusRouterListener(5)
        // Posted so the focus lands after the dialog's first layout.
        btnAgree.post(ButtonActionRunnable(btnAgree, 1))
    }

    companion object {
        private const val TAG = "DisclaimerDialog"
        const val PREFS_NAME = "DorroRioSettings"
        const val KEY_DONT_SHOW = "disclaimer_dont_show"

        @JvmStatic
        fun onAcceptClick(fragment: DisclaimerDialogFragment, checkBox: CheckBox, view: View) {
            if (checkBox.isChecked) {
                fragment.requireContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                    .edit().putBoolean(KEY_DONT_SHOW, true).apply()
            }
            onEnterClicked(fragment, view)
        }

        /** Closes the disclaimer and leaves the user on the screen beneath it. */
        @JvmStatic
        fun onEnterClicked(fragment: DisclaimerDialogFragment, view: View) = fragment.dismiss()

        @JvmStatic
        fun onCheckBoxClicked(checkBox: CheckBox, view: View) {
            Log.d(TAG, "Don't show again: ${checkBox.isChecked}")
        }

        @JvmStatic
        fun onButtonFocusChange(view: View, hasFocus: Boolean) {
            val scale = if (hasFocus) 1.05f else 1f
            view.animate().scaleX(scale).scaleY(scale).setDuration(150).start()
        }

        @JvmStatic
        fun refreshEnterButton(button: Button) {
            button.requestFocus()
        }
    }
}
