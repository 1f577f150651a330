/*
 * Implements the phone-login binding with a two-way link between the agreement checkbox and the
 * view model's isAgreed LiveData. A dirty-flag word records what changed: the LiveData value, the
 * model itself, or everything. The setter and invalidateAll request a rebind directly; a LiveData
 * change returns true so the base class schedules one. executeBindings clears the flags, re-reads
 * isAgreed, registers it for observation and pushes the value into the checkbox, while the
 * checkbox listener carries user toggles back into the same LiveData.
 */
package cn.pelmeno.app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;

import cn.pelmeno.app.R;

public class FragmentPhoneLoginBindingImpl extends FragmentPhoneLoginBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps view IDs to slots in the nine-element bindings array. Slots 0 and 1, the root and
        // the checkbox, are absent here, so mapBindings locates those two views by their layout
        // tags instead.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.common_t, 2);
        sViewsWithIds.put(R.id.tv_phone, 3);
        sViewsWithIds.put(R.id.phoneNumView, 4);
        sViewsWithIds.put(R.id.tv_verification_code, 5);
        sViewsWithIds.put(R.id.verificationCodeView, 6);
        sViewsWithIds.put(R.id.phone_login_btn, 7);
        sViewsWithIds.put(R.id.tv_agreement, 8);
    }
    // Writes the checkbox state back into the view model
    private InverseBindingListener cbAgreementandroidCheckedAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Both the model and its isAgreed LiveData are null-checked; if either is missing, the
            // user's toggle is not stored anywhere.
            boolean isPhoneLoginVMIsAgreedJavaLangBooleanTrue = cbAgreement.isChecked();
            cn.pelmeno.feature.login.vm.PhoneLoginVM acceptSetFieldVm = mPhoneLoginVM;
            if (acceptSetFieldVm != null) {
                boolean acceptSetFieldVmIsAgreedJavaLangObjectNull = false;
                androidx.lifecycle.MutableLiveData<java.lang.Boolean> vmIsAgreed = acceptSetFieldVm.isAgreed();

                acceptSetFieldVmIsAgreedJavaLangObjectNull = (vmIsAgreed) != (null);
                if (acceptSetFieldVmIsAgreedJavaLangObjectNull) {


                    vmIsAgreed.setValue(isPhoneLoginVMIsAgreedJavaLangBooleanTrue);
                }
            }
        }
    };
    /**
     * Starts with all bits set, and the constructor's invalidateAll replaces that with 0x4. Bit
     * 0x1 means the isAgreed value changed, 0x2 means a new model was set, and 0x4 means a full
     * rebind.
     */
    private long mDirtyFlags = -1L;

    public FragmentPhoneLoginBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 9 is the number of binding slots, matching indices 0 through 8 read by the private
        // constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private FragmentPhoneLoginBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the count of observed fields: only the isAgreed LiveData, at local field ID 0.
        // The included title is bound only when its slot was filled; otherwise null is passed.
        super(bindingComponent, root, 1
            , (android.widget.CheckBox) bindings[1]
            , (bindings[2] != null) ? cn.pelmeno.app.databinding.CommonTitleBinding.bind((android.view.View) bindings[2]) : null
            , (android.widget.TextView) bindings[7]
            , (cn.pelmeno.lib.view.PhoneNumView) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[5]
            , (cn.pelmeno.lib.view.VerificationCodeView) bindings[6]
            );
        // Clears the tags that were used to find these two views during mapping.
        this.cbAgreement.setTag(null);
        this.rootView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, since 0x4 alone already makes executeBindings refresh
                // everything the other bits cover.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // This is the same ID that setPhoneLoginVM passes to notifyPropertyChanged; any other ID
        // is rejected by returning false.
        if (1 == variableId) {
            setPhoneLoginVM((cn.pelmeno.feature.login.vm.PhoneLoginVM) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setPhoneLoginVM(@Nullable cn.pelmeno.feature.login.vm.PhoneLoginVM PhoneLoginVM) {
        this.mPhoneLoginVM = PhoneLoginVM;
        synchronized(this) {
            // The model is stored before the flag is set, so the rebind that follows reads the new
            // model and re-registers its LiveData.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Only local field 0 exists, the slot used by updateLiveDataRegistration; any
                // other ID returns false and triggers nothing.
                return onChangePhoneLoginVMIsAgreed((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangePhoneLoginVMIsAgreed(androidx.lifecycle.MutableLiveData<java.lang.Boolean> PhoneLoginVMIsAgreed, int fieldId) {
        // Only fieldId 0 sets the flag and returns true; any other fieldId leaves the bindings
        // untouched.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reads and clears the flags in one locked step, so a change that arrives during the
        // update sets fresh flags for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean phoneLoginVMIsAgreedJavaLangBooleanTrue = false;
        cn.pelmeno.feature.login.vm.PhoneLoginVM phoneLoginVM = mPhoneLoginVM;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> phoneLoginVMIsAgreed = null;
        boolean phoneLoginVMIsAgreedJavaLangBooleanTrueBoolean = false;

        if ((dirtyFlags & 0x7L) != 0) {



                if (phoneLoginVM != null) {
                    phoneLoginVMIsAgreed = phoneLoginVM.isAgreed();
                }
                // Re-registering slot 0 moves observation to the current model's LiveData, or
                // drops it when the model or the LiveData is null.
                updateLiveDataRegistration(0, phoneLoginVMIsAgreed);


                if (phoneLoginVMIsAgreed != null) {
                    phoneLoginVMIsAgreedJavaLangBooleanTrue = phoneLoginVMIsAgreed.getValue();
                }


                // safeUnbox maps a null Boolean to false, so a missing model, a missing LiveData
                // or an unset value all leave the checkbox unchecked. Example: setting a model
                // whose isAgreed holds true yields dirty 0x2, which passes the 0x7 mask and checks
                // the box.
                phoneLoginVMIsAgreedJavaLangBooleanTrueBoolean = androidx.databinding.ViewDataBinding.safeUnbox(phoneLoginVMIsAgreedJavaLangBooleanTrue);
        }
        if ((dirtyFlags & 0x7L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.cbAgreement, phoneLoginVMIsAgreedJavaLangBooleanTrueBoolean);
        }
        // The listener is installed only on a full rebind (0x4), so setPhoneLoginVM alone (0x2)
        // does not re-attach it. It reads mPhoneLoginVM at change time, so it still follows the
        // new model.
        if ((dirtyFlags & 0x4L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.cbAgreement, (android.widget.CompoundButton.OnCheckedChangeListener)null, cbAgreementandroidCheckedAttrChanged);
        }
    }
}
