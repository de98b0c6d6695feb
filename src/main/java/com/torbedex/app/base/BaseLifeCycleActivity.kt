/*
 * Builds a screen from its type arguments. onCreate makes the view model, inflates the layout,
 * binds it through the binding's bind method and sets it as content. Only then does it call
 * initView and observeViewModel, so subclasses can use mViewModel and binding in both. The class
 * also offers fragment changes, keep-screen-on, orientation, and the loading view that fragments
 * toggle through showPageState.
 */
package com.torbedex.app.base

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.torbedex.sabai99.R

abstract class BaseLifeCycleActivity<VM : BaseViewModel, VB : Any> : FragmentActivity() {

    lateinit var mViewModel: VM
    lateinit var binding: VB

    abstract fun getLayoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewModel = createViewModel()
        // Inflated with no parent, because setContentView attaches it.
        val root = layoutInflater.inflate(getLayoutId(), null)
        binding = bindView(this, root)
        setContentView(root)
        initView()
        observeViewModel()
    }

    open fun initView() {}

    open fun observeViewModel() {}

    fun addFragment(id: Int, fragment: Fragment, tag: String) {
        // A fragment that is already added is skipped, so a second call does not throw.
        if (!fragment.isAdded) {
            // The commit may run after onSaveInstanceState. If the activity is later restored, the
            // change can be lost.
            supportFragmentManager.beginTransaction().add(id, fragment, tag).commitAllowingStateLoss()
        }
    }

    fun removeFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
    }

    // The game pages stay lit while the app is in front.
    fun initWindow() {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    fun setScreenOrientation(orientation: Int) {
        requestedOrientation = orientation
    }

    /**
     * State 1 shows the loading view over the page; any other state hides it.
     */
    fun showPageState(state: Int) {
        // Does nothing when the layout has no view with the id loading.
        findViewById<View>(R.id.loading)?.visibility = if (state == 1) View.VISIBLE else View.GONE
    }

    fun hideLoading() {
        showPageState(0)
    }
}
