/*
 * Binds the common_bottom layout, a LinearLayout root that contains a nested LinearLayout, an
 * ImageView and a TextView, to public fields. bind searches for common_bottom_btn,
 * common_bottom_iv and common_bottom_tv in that order. It throws a NullPointerException naming the
 * first one it cannot find. inflate only inflates the layout and delegates to bind.
 */
package cn.pelmeno.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.pelmeno.app.R;

public final class CommonBottomBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * bind finds this among the root's children and their descendants, never as the root itself, so
   * it is a separate view from getRoot().
   */
  @NonNull
  public final LinearLayout commonBottomBtn;

  @NonNull
  public final ImageView commonBottomIv;

  @NonNull
  public final TextView commonBottomTv;

  private CommonBottomBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout commonBottomBtn, @NonNull ImageView commonBottomIv,
      @NonNull TextView commonBottomTv) {
    this.rootView = rootView;
    this.commonBottomBtn = commonBottomBtn;
    this.commonBottomIv = commonBottomIv;
    this.commonBottomTv = commonBottomTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonBottomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonBottomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated without attaching; parent must be non-null when attachToParent is
    // true, since addView is then called on it.
    View root = inflater.inflate(R.layout.common_bottom, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonBottomBinding bind(@NonNull View rootView) {
    int id;
    // Same pattern as the other bindings: if common_bottom_btn and common_bottom_iv are found but
    // common_bottom_tv is missing, id holds R.id.common_bottom_tv at the break and the message
    // names it.
    missingId: {
      id = R.id.common_bottom_btn;
      LinearLayout commonBottomBtn = ViewBindings.findChildViewById(rootView, id);
      if (commonBottomBtn == null) {
        break missingId;
      }

      id = R.id.common_bottom_iv;
      ImageView commonBottomIv = ViewBindings.findChildViewById(rootView, id);
      if (commonBottomIv == null) {
        break missingId;
      }

      id = R.id.common_bottom_tv;
      TextView commonBottomTv = ViewBindings.findChildViewById(rootView, id);
      if (commonBottomTv == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout; any other root type throws
      // ClassCastException.
      return new CommonBottomBinding((LinearLayout) rootView, commonBottomBtn, commonBottomIv,
          commonBottomTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
