/*
 * Gives typed access to the nine required views of the fragment_main_login layout, among them a
 * custom video view and an agreement checkbox. Callers either inflate the layout through one of
 * the two inflate overloads, which both end in bind, or pass an already inflated root straight to
 * bind. bind looks up each child by ID in a fixed order and builds the binding only when every
 * lookup succeeds. Otherwise it throws with the resource name of the first missing ID.
 */
package cn.pelmeno.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.pelmeno.app.R;
import cn.pelmeno.lib.view.AspectFillVideoView;

public final class FragmentMainLoginBinding implements ViewBinding {
  /**
   * The layout root, exposed only through getRoot; unlike the other fields it is private.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckBox cbAgreement;

  @NonNull
  public final TextView mainLoginGuest;

  @NonNull
  public final TextView mainLoginHelp;

  @NonNull
  public final TextView mainLoginMoreLoginWay;

  @NonNull
  public final ImageView mainLoginPhone;

  @NonNull
  public final LinearLayout mainLoginWeixinParent;

  @NonNull
  public final ImageView title;

  @NonNull
  public final TextView tvAgreement;

  /**
   * Declared as AspectFillVideoView, so the element with this ID must be that class or a subclass.
   * If it is not, assigning the result of the generic lookup fails with ClassCastException.
   */
  @NonNull
  public final AspectFillVideoView videoView;

  private FragmentMainLoginBinding(@NonNull ConstraintLayout rootView, @NonNull CheckBox cbAgreement,
      @NonNull TextView mainLoginGuest, @NonNull TextView mainLoginHelp,
      @NonNull TextView mainLoginMoreLoginWay, @NonNull ImageView mainLoginPhone,
      @NonNull LinearLayout mainLoginWeixinParent, @NonNull ImageView title,
      @NonNull TextView tvAgreement, @NonNull AspectFillVideoView videoView) {
    this.rootView = rootView;
    this.cbAgreement = cbAgreement;
    this.mainLoginGuest = mainLoginGuest;
    this.mainLoginHelp = mainLoginHelp;
    this.mainLoginMoreLoginWay = mainLoginMoreLoginWay;
    this.mainLoginPhone = mainLoginPhone;
    this.mainLoginWeixinParent = mainLoginWeixinParent;
    this.title = title;
    this.tvAgreement = tvAgreement;
    this.videoView = videoView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMainLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates a detached tree with no parent, so the root's layout attributes are not resolved
    // against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMainLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only to obtain layout parameters. Attaching is done separately with
    // addView, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_main_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMainLoginBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the ID before its lookup, so breaking out of the block leaves id naming the
    // view that was not found. Example: if main_login_help is absent, the checkbox and guest
    // lookups succeed, id is set to main_login_help, its null check breaks out, and the message
    // names that resource.
    missingId: {
      id = R.id.cb_agreement;
      CheckBox cbAgreement = ViewBindings.findChildViewById(rootView, id);
      if (cbAgreement == null) {
        break missingId;
      }

      id = R.id.main_login_guest;
      TextView mainLoginGuest = ViewBindings.findChildViewById(rootView, id);
      if (mainLoginGuest == null) {
        break missingId;
      }

      id = R.id.main_login_help;
      TextView mainLoginHelp = ViewBindings.findChildViewById(rootView, id);
      if (mainLoginHelp == null) {
        break missingId;
      }

      id = R.id.main_login_more_login_way;
      TextView mainLoginMoreLoginWay = ViewBindings.findChildViewById(rootView, id);
      if (mainLoginMoreLoginWay == null) {
        break missingId;
      }

      id = R.id.main_login_phone;
      ImageView mainLoginPhone = ViewBindings.findChildViewById(rootView, id);
      if (mainLoginPhone == null) {
        break missingId;
      }

      id = R.id.main_login_weixin_parent;
      LinearLayout mainLoginWeixinParent = ViewBindings.findChildViewById(rootView, id);
      if (mainLoginWeixinParent == null) {
        break missingId;
      }

      id = R.id.title;
      ImageView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.tv_agreement;
      TextView tvAgreement = ViewBindings.findChildViewById(rootView, id);
      if (tvAgreement == null) {
        break missingId;
      }

      id = R.id.videoView;
      AspectFillVideoView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      return new FragmentMainLoginBinding((ConstraintLayout) rootView, cbAgreement, mainLoginGuest,
          mainLoginHelp, mainLoginMoreLoginWay, mainLoginPhone, mainLoginWeixinParent, title,
          tvAgreement, videoView);
    }
    // getResourceName turns the numeric ID into its package:type/name form for the message; it can
    // itself throw if the resources do not know the ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
