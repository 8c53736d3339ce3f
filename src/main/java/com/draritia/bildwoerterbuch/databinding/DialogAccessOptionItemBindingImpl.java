/*
 * Binds the access option item layout. The constructor looks up its TextView by id and passes it,
 * with the root, to the superclass. Every other override has an empty body or returns false,
 * because no variable or expression is bound.
 */
package com.draritia.bildwoerterbuch.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.draritia.bildwoerterbuch.R;

/**
 * Generated binding for R.layout.dialog_access_option_item. The layout has no variables and no
 * expressions, so there is never anything to rebind.
 */
public class DialogAccessOptionItemBindingImpl extends DialogAccessOptionItemBinding {

  public DialogAccessOptionItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    super(bindingComponent, root, 0, (TextView) root.findViewById(R.id.access_option_item));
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
