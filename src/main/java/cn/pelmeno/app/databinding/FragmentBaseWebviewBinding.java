/*
 * Binds the base web view fragment layout: a ConstraintLayout root with an included title and a
 * web view. bind resolves the title include into a CommonTitleBinding, then looks up the web view,
 * and throws NullPointerException naming the first missing id. The inflate methods create the
 * layout, attach it to the parent only when asked, and delegate to bind.
 */
package cn.pelmeno.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.pelmeno.app.R;

public final class FragmentBaseWebviewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CommonTitleBinding commonT;

  @NonNull
  public final WebView webview;

  private FragmentBaseWebviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull CommonTitleBinding commonT, @NonNull WebView webview) {
    this.rootView = rootView;
    this.commonT = commonT;
    this.webview = webview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBaseWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBaseWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here so layout params come from the parent. The addView below attaches on
    // request.
    View root = inflater.inflate(R.layout.fragment_base_webview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBaseWebviewBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the error below with its id.
    int id;
    // Lookups run title first, then web view, with id updated before each, so the error names
    // whichever is missing first.
    missingId: {
      id = R.id.common_t;
      View commonT = ViewBindings.findChildViewById(rootView, id);
      if (commonT == null) {
        break missingId;
      }
      // The nested title binding is built before the web view is checked. Its own bind therefore
      // runs even when webview turns out to be missing.
      CommonTitleBinding binding_commonT = CommonTitleBinding.bind(commonT);

      id = R.id.webview;
      WebView webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout.
      return new FragmentBaseWebviewBinding((ConstraintLayout) rootView, binding_commonT, webview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
