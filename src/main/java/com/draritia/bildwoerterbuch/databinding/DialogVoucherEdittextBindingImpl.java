/*
 * Binds the voucher input layout. The constructor looks up the EditText for the voucher code and
 * passes it, with the root, to the superclass. Every other override has an empty body or returns
 * false, because no variable or expression is bound.
 */
package com.draritia.bildwoerterbuch.databinding;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.draritia.bildwoerterbuch.R;

/**
 * Generated binding for R.layout.dialog_voucher_edittext. The layout has no variables and no
 * expressions, so there is never anything to rebind.
 */
public class DialogVoucherEdittextBindingImpl extends DialogVoucherEdittextBinding {

  public DialogVoucherEdittextBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    super(bindingComponent, root, 0, (EditText) root.findViewById(R.id.voucher_edittext));
  }

  @Override
  public void invalidateAll() {
  }

  @Override
  public boolean hasPendingBindings() {
    // False, so a request to run pending bindings finds nothing to do.
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // False tells the caller that this layout declares no variable with that id.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No field is observed, so a field change never asks for a rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
  }
}
