package com.draritia.bildwoerterbuch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.draritia.bildwoerterbuch.R;

/**
 * Binding for R.layout.dialog_voucher_edittext, exposing the EditText for entering a voucher.
 */
public abstract class DialogVoucherEdittextBinding extends ViewDataBinding {
  @NonNull
  public final EditText voucherEdittext;

  /**
   * The generated subclass supplies the EditText found in the inflated layout.
   */
  protected DialogVoucherEdittextBinding(Object _bindingComponent, View _root,
      int _localFieldCount, EditText voucherEdittext) {
    super(_bindingComponent, _root, _localFieldCount);
    this.voucherEdittext = voucherEdittext;
  }

  @NonNull
  public static DialogVoucherEdittextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The component-less overloads fall back to DataBindingUtil's default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid causing too many compilation errors if
   * compilation fails for another reason.
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.dialog_voucher_edittext, root, attachToRoot, component)
   */
  @NonNull
  @Deprecated
  public static DialogVoucherEdittextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflation always uses dialog_voucher_edittext regardless of the caller.
    return ViewDataBinding.<DialogVoucherEdittextBinding>inflateInternal(inflater, R.layout.dialog_voucher_edittext, root, attachToRoot, component);
  }

  @NonNull
  public static DialogVoucherEdittextBinding inflate(@NonNull LayoutInflater inflater) {
    // This inflates detached, with no parent ViewGroup.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid causing too many compilation errors if
   * compilation fails for another reason.
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.dialog_voucher_edittext, null, false, component)
   */
  @NonNull
  @Deprecated
  public static DialogVoucherEdittextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<DialogVoucherEdittextBinding>inflateInternal(inflater, R.layout.dialog_voucher_edittext, null, false, component);
  }

  public static DialogVoucherEdittextBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid causing too many compilation errors if
   * compilation fails for another reason.
   * @Deprecated Use DataBindingUtil.bind(view, component)
   */
  @Deprecated
  public static DialogVoucherEdittextBinding bind(@NonNull View view, @Nullable Object component) {
    // This cast is valid only for views inflated from dialog_voucher_edittext.
    return (DialogVoucherEdittextBinding)bind(component, view, R.layout.dialog_voucher_edittext);
  }
}
