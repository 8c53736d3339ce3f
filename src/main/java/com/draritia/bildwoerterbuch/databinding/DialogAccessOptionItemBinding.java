package com.draritia.bildwoerterbuch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.draritia.bildwoerterbuch.R;

/**
 * Binding for R.layout.dialog_access_option_item, exposing its single TextView.
 */
public abstract class DialogAccessOptionItemBinding extends ViewDataBinding {
  @NonNull
  public final TextView accessOptionItem;

  /**
   * The field is filled by the generated subclass from the inflated views.
   */
  protected DialogAccessOptionItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView accessOptionItem) {
    super(_bindingComponent, _root, _localFieldCount);
    this.accessOptionItem = accessOptionItem;
  }

  @NonNull
  public static DialogAccessOptionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The overloads without a component pass the default one from DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid causing too many compilation errors if
   * compilation fails for another reason.
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.dialog_access_option_item, root, attachToRoot, component)
   */
  @NonNull
  @Deprecated
  public static DialogAccessOptionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The inflation result is cast to this binding type for the given layout.
    return ViewDataBinding.<DialogAccessOptionItemBinding>inflateInternal(inflater, R.layout.dialog_access_option_item, root, attachToRoot, component);
  }

  @NonNull
  public static DialogAccessOptionItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid causing too many compilation errors if
   * compilation fails for another reason.
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.dialog_access_option_item, null, false, component)
   */
  @NonNull
  @Deprecated
  public static DialogAccessOptionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<DialogAccessOptionItemBinding>inflateInternal(inflater, R.layout.dialog_access_option_item, null, false, component);
  }

  public static DialogAccessOptionItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid causing too many compilation errors if
   * compilation fails for another reason.
   * @Deprecated Use DataBindingUtil.bind(view, component)
   */
  @Deprecated
  public static DialogAccessOptionItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast only holds for a view inflated from dialog_access_option_item.
    return (DialogAccessOptionItemBinding)bind(component, view, R.layout.dialog_access_option_item);
  }
}
