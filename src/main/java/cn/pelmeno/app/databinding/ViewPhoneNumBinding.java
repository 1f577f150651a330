/*
 * Binds view_phone_num differently from the other layouts: its views are inflated straight into
 * the caller's parent, and that parent becomes the binding's root. bind then finds the country
 * code picker and the phone field inside the given root, throwing with the name of the first
 * missing one.
 */
package cn.pelmeno.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.pelmeno.app.R;
import cn.pelmeno.lib.view.countrycodepicker.CountryCodePicker;

public final class ViewPhoneNumBinding implements ViewBinding {
  /**
   * Typed only as View because the root is whatever container the caller supplied, not an element
   * of this layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final CountryCodePicker ccp;

  @NonNull
  public final EditText etPhone;

  private ViewPhoneNumBinding(@NonNull View rootView, @NonNull CountryCodePicker ccp,
      @NonNull EditText etPhone) {
    this.rootView = rootView;
    this.ccp = ccp;
    this.etPhone = etPhone;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewPhoneNumBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Checked explicitly because the annotation does not enforce it, and the parent is needed both
    // to attach the views and to serve as the root.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the views to parent; its return value is not needed,
    // because bind searches parent itself.
    inflater.inflate(R.layout.view_phone_num, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewPhoneNumBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.ccp;
      CountryCodePicker ccp = ViewBindings.findChildViewById(rootView, id);
      if (ccp == null) {
        break missingId;
      }

      id = R.id.etPhone;
      EditText etPhone = ViewBindings.findChildViewById(rootView, id);
      if (etPhone == null) {
        break missingId;
      }

      // No cast is applied to the root, so any view type that contains both children is accepted.
      return new ViewPhoneNumBinding(rootView, ccp, etPhone);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
