/*
 * Binds layout_floating_window: a LinearLayout root holding a plain view and a list view, both
 * required. The inflate overloads build the tree and pass it to bind. bind checks the two IDs in
 * order and throws naming the first one it cannot find.
 */
package cn.pelmeno.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.pelmeno.app.R;

public final class LayoutFloatingWindowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Held only as a plain View, so callers that need a specific widget type must cast it
   * themselves.
   */
  @NonNull
  public final View fabCircle;

  @NonNull
  public final ListView listView;

  private LayoutFloatingWindowBinding(@NonNull LinearLayout rootView, @NonNull View fabCircle,
      @NonNull ListView listView) {
    this.rootView = rootView;
    this.fabCircle = fabCircle;
    this.listView = listView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFloatingWindowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFloatingWindowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the parent only provides layout parameters. addView below
    // needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.layout_floating_window, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFloatingWindowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // fabCircle is checked first, so if both views are missing the error names fabCircle, not
      // listView.
      id = R.id.fabCircle;
      View fabCircle = ViewBindings.findChildViewById(rootView, id);
      if (fabCircle == null) {
        break missingId;
      }

      id = R.id.listView;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      // The root is cast to LinearLayout; any other root type throws ClassCastException here.
      return new LayoutFloatingWindowBinding((LinearLayout) rootView, fabCircle, listView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
