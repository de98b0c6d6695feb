/*
 * Error dialogs that differ only in their text. Each subclass supplies message(). The base builds
 * a non-cancelable view from dialog_error, and its retry button dismisses the dialog and calls
 * showPwa(true) on the index activity.
 */
package com.torbedex.app.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.jaltavia.library.model.ErrorBean
import com.torbedex.app.base.BaseApplication
import com.torbedex.sabai99.R

/**
 * An error message with a retry button; retry closes the dialog and shows the page again.
 */
abstract class ErrorDialog : DialogFragment() {

    abstract fun message(): String

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Back and outside taps do not close it, so retry is the only way out.
        isCancelable = false
        val view = inflater.inflate(R.layout.dialog_error, container, false)
        view.findViewById<TextView>(R.id.message).text = message()
        view.findViewById<View>(R.id.retry).setOnClickListener {
            // Allowing state loss lets the dismiss run even after the activity has saved its
            // state.
            dismissAllowingStateLoss()
            // When no IndexActivity has registered, retry only closes the dialog.
            BaseApplication.instance.indexActivity?.showPwa(true)
        }
        return view
    }

    fun show(fragmentManager: FragmentManager) {
        // The class name serves as the fragment tag.
        show(fragmentManager, javaClass.simpleName)
    }
}

class MessageDialog(private val bean: ErrorBean) : ErrorDialog() {
    /**
     * A bean without a message shows an empty text.
     */
    override fun message(): String = bean.message ?: ""
}

class NetErrorDialog : ErrorDialog() {
    override fun message(): String = getString(R.string.net_error)
}

class WebErrorDialog(private val code: String) : ErrorDialog() {
    /**
     * The code fills the placeholder in web_error.
     */
    override fun message(): String = getString(R.string.web_error, code)
}
