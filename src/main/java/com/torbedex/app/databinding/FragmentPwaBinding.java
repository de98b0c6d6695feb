/*
 * Binding for the PWA fragment's layout. Its root is also webContainer, so both fields hold the
 * same RelativeLayout.
 */
package com.torbedex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.torbedex.sabai99.R;

// View binding for res/layout/fragment_pwa.xml, as the Android build generates it.
public final class FragmentPwaBinding {
  private final RelativeLayout rootView;

  public final RelativeLayout webContainer;

  private FragmentPwaBinding(RelativeLayout rootView, RelativeLayout webContainer) {
    this.rootView = rootView;
    this.webContainer = webContainer;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * attachToParent set to true needs a non-null parent, since addView is called on it.
   */
  public static FragmentPwaBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_pwa, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * bindView finds this method by reflection, so it must keep the name bind and a single View
   * parameter.
   */
  public static FragmentPwaBinding bind(View rootView) {
    return new FragmentPwaBinding((RelativeLayout) rootView, (RelativeLayout) rootView);
  }
}
