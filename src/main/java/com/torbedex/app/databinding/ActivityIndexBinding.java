/*
 * Binding for the index screen. bind casts the root to FrameLayout and looks up container and
 * loading by id. inflate inflates without attaching, adds the view to the parent only when asked,
 * then binds it.
 */
package com.torbedex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.torbedex.sabai99.R;

// View binding for res/layout/activity_index.xml, as the Android build generates it.
public final class ActivityIndexBinding {
  private final FrameLayout rootView;

  public final FrameLayout container;

  /**
   * BaseLifeCycleActivity.showPageState shows and hides this view by its id.
   */
  public final ProgressBar loading;

  private ActivityIndexBinding(FrameLayout rootView, FrameLayout container, ProgressBar loading) {
    this.rootView = rootView;
    this.container = container;
    this.loading = loading;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static ActivityIndexBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Passing the parent gives the root that parent's layout params, while the attach step stays
    // under this method's control.
    View root = inflater.inflate(R.layout.activity_index, parent, false);
    if (attachToParent) {
      // attachToParent set to true needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * When this class is a base class's second type argument, bindView finds this method by
   * reflection, so it must keep the name bind and a single View parameter.
   */
  public static ActivityIndexBinding bind(View rootView) {
    return new ActivityIndexBinding((FrameLayout) rootView,
        (FrameLayout) rootView.findViewById(R.id.container),
        (ProgressBar) rootView.findViewById(R.id.loading));
  }
}
