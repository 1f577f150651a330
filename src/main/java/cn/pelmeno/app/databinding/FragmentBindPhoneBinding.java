/*
 * Binds the phone binding fragment layout to typed fields: an image, a background view, two texts,
 * a phone number input, a verification code input, and two included sections wrapped as
 * CommonBottomBinding and CommonTitleBinding. inflate creates the layout, attaches it to the
 * parent only when asked, and passes the root to bind. bind checks every required child in a fixed
 * order, converting the includes into nested bindings as it goes, and throws NullPointerException
 * naming the first missing id. The root ConstraintLayout is held twice: privately as rootLayout
 * for getRoot, and publicly as the field rootView.
 */
package cn.pelmeno.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.pelmeno.app.R;
import cn.pelmeno.lib.view.PhoneNumView;
import cn.pelmeno.lib.view.VerificationCodeView;

public final class FragmentBindPhoneBinding implements ViewBinding {
  /**
   * Backs getRoot. It is named rootLayout because the public field rootView below already holds
   * the same root.
   */
  @NonNull
  private final ConstraintLayout rootLayout;

  @NonNull
  public final ImageView bindPhoneIv;

  @NonNull
  public final CommonBottomBinding commonB;

  @NonNull
  public final View commonCenterBg;

  @NonNull
  public final CommonTitleBinding commonT;

  @NonNull
  public final PhoneNumView phoneNumView;

  /**
   * The root view itself, set from the cast in bind, so it is the same object getRoot returns.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView tvPhone;

  @NonNull
  public final TextView tvVerificationCode;

  @NonNull
  public final VerificationCodeView verificationCodeView;

  /**
   * The parameter rootView goes to rootLayout and rootView2 goes to the public rootView. bind
   * passes the root for both.
   */
  private FragmentBindPhoneBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView bindPhoneIv, @NonNull CommonBottomBinding commonB,
      @NonNull View commonCenterBg, @NonNull CommonTitleBinding commonT,
      @NonNull PhoneNumView phoneNumView, @NonNull ConstraintLayout rootView2,
      @NonNull TextView tvPhone, @NonNull TextView tvVerificationCode,
      @NonNull VerificationCodeView verificationCodeView) {
    this.rootLayout = rootView;
    this.bindPhoneIv = bindPhoneIv;
    this.commonB = commonB;
    this.commonCenterBg = commonCenterBg;
    this.commonT = commonT;
    this.phoneNumView = phoneNumView;
    this.rootView = rootView2;
    this.tvPhone = tvPhone;
    this.tvVerificationCode = tvVerificationCode;
    this.verificationCodeView = verificationCodeView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static FragmentBindPhoneBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBindPhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params come from the parent while attach is false. The addView below attaches on
    // request.
    View root = inflater.inflate(R.layout.fragment_bind_phone, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBindPhoneBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the error below with its id.
    int id;
    // id is assigned before each lookup, so a break reports the missing view. For example, if
    // bind_phone_iv, common_b and common_center_bg exist but common_t does not, the error names
    // common_t, after CommonBottomBinding.bind has already run.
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
      // The included bottom section is bound as soon as it is found, before the remaining lookups.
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

      id = R.id.phoneNumView;
      PhoneNumView phoneNumView = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumView == null) {
        break missingId;
      }

      // findChildViewById does not match the root, so the root's own id is bound by casting. This
      // throws ClassCastException if the root is not a ConstraintLayout.
      ConstraintLayout rootView2 = (ConstraintLayout) rootView;

      id = R.id.tv_phone;
      TextView tvPhone = ViewBindings.findChildViewById(rootView, id);
      if (tvPhone == null) {
        break missingId;
      }

      id = R.id.tv_verification_code;
      TextView tvVerificationCode = ViewBindings.findChildViewById(rootView, id);
      if (tvVerificationCode == null) {
        break missingId;
      }

      id = R.id.verificationCodeView;
      VerificationCodeView verificationCodeView = ViewBindings.findChildViewById(rootView, id);
      if (verificationCodeView == null) {
        break missingId;
      }

      // rootView appears twice in this call, once cast as the root and once as rootView2, so both
      // root fields refer to one view.
      return new FragmentBindPhoneBinding((ConstraintLayout) rootView, bindPhoneIv, binding_commonB,
          commonCenterBg, binding_commonT, phoneNumView, rootView2, tvPhone, tvVerificationCode,
          verificationCodeView);
    }
    // Turns the id left by the failed lookup into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
