/*
 * Binds the verification-code layout: it inflates the layout or takes an already inflated view,
 * finds the edit text and the text view by ID, and keeps them with the LinearLayout root. Both
 * inflate overloads end in bind, which throws if either child is missing, so a returned binding
 * has every field set.
 */
package cn.pelmeno.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.pelmeno.app.R;

public final class ViewVerificationCodeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etVerficationCode;

  @NonNull
  public final TextView tvGetCode;

  private ViewVerificationCodeBinding(@NonNull LinearLayout rootView,
      @NonNull EditText etVerficationCode, @NonNull TextView tvGetCode) {
    this.rootView = rootView;
    this.etVerficationCode = etVerficationCode;
    this.tvGetCode = tvGetCode;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewVerificationCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewVerificationCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated without attaching, so the parent only supplies layout params and the
    // view is added by hand below. When attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.view_verification_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewVerificationCodeBinding bind(@NonNull View rootView) {
    // When a required child is missing, id holds the ID that was not found.
    int id;
    // A missing child breaks out of this block with id still set to that child's ID, which leads
    // to the throw below. When both children are found, the method returns from inside the block.
    missingId: {
      id = R.id.etVerficationCode;
      EditText etVerficationCode = ViewBindings.findChildViewById(rootView, id);
      if (etVerficationCode == null) {
        break missingId;
      }

      id = R.id.tvGetCode;
      TextView tvGetCode = ViewBindings.findChildViewById(rootView, id);
      if (tvGetCode == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type fails here
      // with a ClassCastException.
      return new ViewVerificationCodeBinding((LinearLayout) rootView, etVerficationCode, tvGetCode);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
