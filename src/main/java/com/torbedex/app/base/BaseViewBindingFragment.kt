/*
 * Fragment counterpart of BaseLifeCycleActivity. onCreateView makes the view model and binding
 * from the type arguments. initView and initDataObserver run in onViewCreated, once the view
 * exists. showSuccess hands getPageType to the host's showPageState, and the default 0 hides the
 * loading view.
 */
package com.torbedex.app.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

abstract class BaseViewBindingFragment<VM : BaseViewModel, VB : Any> : Fragment() {

    lateinit var mViewModel: VM
    lateinit var binding: VB

    abstract fun getLayoutId(): Int

    /**
     * The page state this fragment shows on the activity once its view is ready.
     */
    open fun getPageType(): Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // ViewModelProvider(this) scopes the view model to this fragment, not to its activity.
        mViewModel = createViewModel()
        val root = inflater.inflate(getLayoutId(), container, false)
        binding = bindView(this, root)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initDataObserver()
    }

    open fun initView() {}

    open fun initDataObserver() {}

    /**
     * Does nothing when the host is not a BaseLifeCycleActivity.
     */
    fun showSuccess() {
        (activity as? BaseLifeCycleActivity<*, *>)?.showPageState(getPageType())
    }
}
