/*
 * Holds typed references to the views of the fragment_bind_wechat layout, so callers do not have
 * to look each view up by ID. Either inflate overload builds the view tree and passes it to bind.
 * bind finds each required child by ID and wraps the two included sub-layouts in their own
 * bindings. If a view is absent, it throws an exception that names the first missing ID.
 */
package cn.pelmeno.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.pelmeno.app.R;

public final class FragmentBindWechatBinding implements ViewBinding {
  /**
   * Refers to the same object as rootView, because bind passes the root view for both arguments;
   * getRoot and the public field reach one layout.
   */
  @NonNull
  private final ConstraintLayout rootLayout;

  @NonNull
  public final ImageView bindPhoneIv;

  /**
   * Stored as a binding for the included bottom layout, not as a raw View, so its children are
   * reachable as fields.
   */
  @NonNull
  public final CommonBottomBinding commonB;

  @NonNull
  public final View commonCenterBg;

  @NonNull
  public final CommonTitleBinding commonT;

  @NonNull
  public final ConstraintLayout rootView;

  private FragmentBindWechatBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull ImageView bindPhoneIv, @NonNull CommonBottomBinding commonB,
      @NonNull View commonCenterBg, @NonNull CommonTitleBinding commonT,
      @NonNull ConstraintLayout rootView) {
    this.rootLayout = rootLayout;
    this.bindPhoneIv = bindPhoneIv;
    this.commonB = commonB;
    this.commonCenterBg = commonCenterBg;
    this.commonT = commonT;
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static FragmentBindWechatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBindWechatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the parent only supplies layout parameters. When
    // attachToParent is true the parent must be non-null, because addView is then called on it
    // directly.
    View root = inflater.inflate(R.layout.fragment_bind_wechat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBindWechatBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup jump to the exception below while id still holds
    // the missing ID. Checks run in field order, so only the first absent view is reported.
    missingId: {
      id = R.id.bind_phone_iv;
      ImageView bindPhoneIv = ViewBindings.findChildViewById(rootView, id);
      if (bindPhoneIv == null) {
        break missingId;
      }

      id = R.id.common_b;
      View commonB = ViewBindings.findChildViewById(rootView, id);
      if (commonB == null) {
        break missingId;
      }
      // The nested bind runs only after its include view passed the null check, so it is never
      // handed a missing root.
      CommonBottomBinding binding_commonB = CommonBottomBinding.bind(commonB);

      id = R.id.common_center_bg;
      View commonCenterBg = ViewBindings.findChildViewById(rootView, id);
      if (commonCenterBg == null) {
        break missingId;
      }

      id = R.id.common_t;
      View commonT = ViewBindings.findChildViewById(rootView, id);
      if (commonT == null) {
        break missingId;
      }
      CommonTitleBinding binding_commonT = CommonTitleBinding.bind(commonT);

      // The root is cast to ConstraintLayout; a root of another type fails here with
      // ClassCastException rather than with the missing-view exception.
      return new FragmentBindWechatBinding((ConstraintLayout) rootView, bindPhoneIv,
          binding_commonB, commonCenterBg, binding_commonT, (ConstraintLayout) rootView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
