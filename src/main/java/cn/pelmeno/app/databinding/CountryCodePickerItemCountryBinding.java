/*
 * Binds the views of the country item layout to typed fields, so callers reach the dial code text,
 * country name text, flag holder, flag image and divider without repeated lookups. Both inflate
 * methods create the layout and hand its root to bind. bind looks up each child by id in a fixed
 * order and fails on the first one it cannot find, naming that view's resource. The root must be a
 * RelativeLayout, and it is stored twice: as the private root and as itemCountryRly.
 */
package cn.pelmeno.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.pelmeno.app.R;

public final class CountryCodePickerItemCountryBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView codeTv;

  @NonNull
  public final TextView countryNameTv;

  @NonNull
  public final LinearLayout flagHolderLly;

  @NonNull
  public final ImageView flagImv;

  /**
   * The same object as the root. bind takes it by casting rather than by a lookup, because
   * findChildViewById searches only the views below the root and would not match the root's own
   * id.
   */
  @NonNull
  public final RelativeLayout itemCountryRly;

  @NonNull
  public final View preferenceDividerView;

  private CountryCodePickerItemCountryBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView codeTv, @NonNull TextView countryNameTv,
      @NonNull LinearLayout flagHolderLly, @NonNull ImageView flagImv,
      @NonNull RelativeLayout itemCountryRly, @NonNull View preferenceDividerView) {
    this.rootView = rootView;
    this.codeTv = codeTv;
    this.countryNameTv = countryNameTv;
    this.flagHolderLly = flagHolderLly;
    this.flagImv = flagImv;
    this.itemCountryRly = itemCountryRly;
    this.preferenceDividerView = preferenceDividerView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CountryCodePickerItemCountryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CountryCodePickerItemCountryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attach is false still lets the inflater build layout params from the
    // parent. The addView below then attaches the view only when the caller asks for it.
    View root = inflater.inflate(R.layout.country_code_picker_item_country, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CountryCodePickerItemCountryBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the error below with its id.
    int id;
    // Each step assigns id before its lookup, so a break leaves id naming the view that was not
    // found. For example, if flag_imv is absent, the first three lookups succeed and control
    // reaches the throw with id equal to R.id.flag_imv.
    missingId: {
      id = R.id.code_tv;
      TextView codeTv = ViewBindings.findChildViewById(rootView, id);
      if (codeTv == null) {
        break missingId;
      }

      id = R.id.country_name_tv;
      TextView countryNameTv = ViewBindings.findChildViewById(rootView, id);
      if (countryNameTv == null) {
        break missingId;
      }

      id = R.id.flag_holder_lly;
      LinearLayout flagHolderLly = ViewBindings.findChildViewById(rootView, id);
      if (flagHolderLly == null) {
        break missingId;
      }

      id = R.id.flag_imv;
      ImageView flagImv = ViewBindings.findChildViewById(rootView, id);
      if (flagImv == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the inflated root is not a RelativeLayout.
      RelativeLayout itemCountryRly = (RelativeLayout) rootView;

      id = R.id.preference_divider_view;
      View preferenceDividerView = ViewBindings.findChildViewById(rootView, id);
      if (preferenceDividerView == null) {
        break missingId;
      }

      return new CountryCodePickerItemCountryBinding((RelativeLayout) rootView, codeTv,
          countryNameTv, flagHolderLly, flagImv, itemCountryRly, preferenceDividerView);
    }
    // getResourceName turns the numeric id into its package:type/name form, so the message names
    // the view rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
