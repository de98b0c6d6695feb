package com.torbedex.app.base

import android.view.View
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import java.lang.reflect.ParameterizedType

/**
 * The view model class and the view binding class are the first and second type arguments of the
 * screen's base class; the binding is made with the generated static bind(View).
 */
@Suppress("UNCHECKED_CAST")
internal fun <VM : ViewModel> ViewModelStoreOwner.createViewModel(): VM =
    ViewModelProvider(this).get(typeArgument(this, 0) as Class<VM>)

@Suppress("UNCHECKED_CAST")
internal fun <VB> bindView(owner: Any, view: View): VB =
    (typeArgument(owner, 1) as Class<*>).getMethod("bind", View::class.java).invoke(null, view) as VB

private fun typeArgument(owner: Any, index: Int) =
    (owner.javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[index]
