package com.draritia.bildwoerterbuch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.draritia.bildwoerterbuch.R;

/**
 * Binding for R.layout.dialog_chapter_access_chooser, exposing the LinearLayout that holds the
 * access options.
 */
public abstract class DialogChapterAccessChooserBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout accessOptionContainer;

  /**
   * The container field is set by the generated subclass once the layout is inflated.
   */
  protected DialogChapterAccessChooserBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LinearLayout accessOptionContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.accessOptionContainer = accessOptionContainer;
  }

  @NonNull
  public static DialogChapterAccessChooserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // This overload forwards the default component from DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid causing too many compilation errors if
   * compilation fails for another reason.
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.dialog_chapter_access_chooser, root, attachToRoot, component)
   */
  @NonNull
  @Deprecated
  public static DialogChapterAccessChooserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id is fixed, so this only ever inflates dialog_chapter_access_chooser.
    return ViewDataBinding.<DialogChapterAccessChooserBinding>inflateInternal(inflater, R.layout.dialog_chapter_access_chooser, root, attachToRoot, component);
  }

  @NonNull
  public static DialogChapterAccessChooserBinding inflate(@NonNull LayoutInflater inflater) {
    // The layout is inflated without a parent view and is not attached.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid causing too many compilation errors if
   * compilation fails for another reason.
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.dialog_chapter_access_chooser, null, false, component)
   */
  @NonNull
  @Deprecated
  public static DialogChapterAccessChooserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<DialogChapterAccessChooserBinding>inflateInternal(inflater, R.layout.dialog_chapter_access_chooser, null, false, component);
  }

  public static DialogChapterAccessChooserBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid causing too many compilation errors if
   * compilation fails for another reason.
   * @Deprecated Use DataBindingUtil.bind(view, component)
   */
  @Deprecated
  public static DialogChapterAccessChooserBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The view must come from dialog_chapter_access_chooser for this cast to hold.
    return (DialogChapterAccessChooserBinding)bind(component, view, R.layout.dialog_chapter_access_chooser);
  }
}
