/*
 * Binds the common_title layout, a FrameLayout root with two TextViews and one ImageView, to
 * public fields. inflate inflates the layout without attaching it, adds the root to the parent if
 * asked, and then calls bind. bind looks up common_top_help, common_top_right_arrow and
 * common_top_title in that order and builds the binding only when all three are found.
 */
package cn.pelmeno.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.pelmeno.app.R;

public final class CommonTitleBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView commonTopHelp;

  @NonNull
  public final ImageView commonTopRightArrow;

  @NonNull
  public final TextView commonTopTitle;

  private CommonTitleBinding(@NonNull FrameLayout rootView, @NonNull TextView commonTopHelp,
      @NonNull ImageView commonTopRightArrow, @NonNull TextView commonTopTitle) {
    this.rootView = rootView;
    this.commonTopHelp = commonTopHelp;
    this.commonTopRightArrow = commonTopRightArrow;
    this.commonTopTitle = commonTopTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.common_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonTitleBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the current lookup. For example, if common_top_help and common_top_right_arrow are
    // found but common_top_title is missing, the break leaves id at R.id.common_top_title and the
    // exception message names it.
    missingId: {
      id = R.id.common_top_help;
      TextView commonTopHelp = ViewBindings.findChildViewById(rootView, id);
      if (commonTopHelp == null) {
        break missingId;
      }

      id = R.id.common_top_right_arrow;
      ImageView commonTopRightArrow = ViewBindings.findChildViewById(rootView, id);
      if (commonTopRightArrow == null) {
        break missingId;
      }

      id = R.id.common_top_title;
      TextView commonTopTitle = ViewBindings.findChildViewById(rootView, id);
      if (commonTopTitle == null) {
        break missingId;
      }

      // The cast assumes the root is a FrameLayout; any other root type throws ClassCastException.
      return new CommonTitleBinding((FrameLayout) rootView, commonTopHelp, commonTopRightArrow,
          commonTopTitle);
    }
    // The id is resolved to its resource name only on this failure path, which makes the message
    // readable rather than a raw int.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
