/*
 * Declares the data-binding class for the fragment_phone_login layout. It has public fields for
 * the views, including an included title bar wrapped in its own binding, and a bindable
 * PhoneLoginVM slot. The class is abstract: setPhoneLoginVM is left to a subclass, which stores
 * the variable and schedules a rebind. Every static factory goes through the data-binding library
 * with the layout ID, using either DataBindingUtil's default component or one the caller supplies.
 */
package cn.pelmeno.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.pelmeno.app.R;
import cn.pelmeno.feature.login.vm.PhoneLoginVM;
import cn.pelmeno.lib.view.PhoneNumView;
import cn.pelmeno.lib.view.VerificationCodeView;

public abstract class FragmentPhoneLoginBinding extends ViewDataBinding {
  @NonNull
  public final CheckBox cbAgreement;

  @NonNull
  public final CommonTitleBinding commonT;

  @NonNull
  public final TextView phoneLoginBtn;

  @NonNull
  public final PhoneNumView phoneNumView;

  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView tvAgreement;

  @NonNull
  public final TextView tvPhone;

  @NonNull
  public final TextView tvVerificationCode;

  @NonNull
  public final VerificationCodeView verificationCodeView;

  /**
   * The current view model, which is null until one is set. Subclasses assign it in
   * setPhoneLoginVM and read it when pushing values into the views.
   */
  @Bindable
  protected PhoneLoginVM mPhoneLoginVM;

  /**
   * _localFieldCount tells the base class how many observable fields this layout tracks; the view
   * arguments arrive already located and cast.
   */
  protected FragmentPhoneLoginBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CheckBox cbAgreement, CommonTitleBinding commonT, TextView phoneLoginBtn,
      PhoneNumView phoneNumView, ConstraintLayout rootView, TextView tvAgreement, TextView tvPhone,
      TextView tvVerificationCode, VerificationCodeView verificationCodeView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cbAgreement = cbAgreement;
    this.commonT = commonT;
    this.phoneLoginBtn = phoneLoginBtn;
    this.phoneNumView = phoneNumView;
    this.rootView = rootView;
    this.tvAgreement = tvAgreement;
    this.tvPhone = tvPhone;
    this.tvVerificationCode = tvVerificationCode;
    this.verificationCodeView = verificationCodeView;
  }

  /**
   * Implementations store the model and request a rebind so the views reflect it.
   */
  public abstract void setPhoneLoginVM(@Nullable PhoneLoginVM phoneLoginVM);

  @Nullable
  public PhoneLoginVM getPhoneLoginVM() {
    return mPhoneLoginVM;
  }

  @NonNull
  public static FragmentPhoneLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Fills in DataBindingUtil's default component, so callers need not supply one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentPhoneLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  public static FragmentPhoneLoginBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentPhoneLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal both inflates the layout and creates its binding, and the attach-to-root
    // decision is handed entirely to it.
    return ViewDataBinding.<FragmentPhoneLoginBinding>inflateInternal(inflater, R.layout.fragment_phone_login, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static FragmentPhoneLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentPhoneLoginBinding>inflateInternal(inflater, R.layout.fragment_phone_login, null, false, component);
  }

  @Deprecated
  public static FragmentPhoneLoginBinding bind(@NonNull View view, @Nullable Object component) {
    // The base bind resolves the binding for this layout ID and view; the cast requires that
    // binding to be a FragmentPhoneLoginBinding.
    return (FragmentPhoneLoginBinding)bind(component, view, R.layout.fragment_phone_login);
  }
}
