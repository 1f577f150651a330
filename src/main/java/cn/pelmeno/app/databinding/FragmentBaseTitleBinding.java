/*
 * Binds the base title fragment layout, a ConstraintLayout root holding one included title
 * section. bind finds the included view by id and wraps it in a CommonTitleBinding, so callers
 * reach the title's own views through commonT. inflate creates the layout, optionally attaches it,
 * and then calls bind. A missing include raises NullPointerException naming its resource.
 */
package cn.pelmeno.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.pelmeno.app.R;

public final class FragmentBaseTitleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A nested binding for the included title layout rather than a plain view, created by
   * CommonTitleBinding.bind.
   */
  @NonNull
  public final CommonTitleBinding commonT;

  private FragmentBaseTitleBinding(@NonNull ConstraintLayout rootView,
      @NonNull CommonTitleBinding commonT) {
    this.rootView = rootView;
    this.commonT = commonT;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBaseTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBaseTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout params only. Attaching is decided below.
    View root = inflater.inflate(R.layout.fragment_base_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBaseTitleBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the error below with its id.
    int id;
    // A break leaves id set to common_t, the only lookup, which the throw below then names.
    missingId: {
      id = R.id.common_t;
      View commonT = ViewBindings.findChildViewById(rootView, id);
      if (commonT == null) {
        break missingId;
      }
      // The found view is handed to CommonTitleBinding.bind, so any checks that binding makes run
      // before this one returns.
      CommonTitleBinding binding_commonT = CommonTitleBinding.bind(commonT);

      return new FragmentBaseTitleBinding((ConstraintLayout) rootView, binding_commonT);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
