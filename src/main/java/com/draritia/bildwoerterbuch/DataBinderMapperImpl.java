/*
 * Turns a layout resource ID plus an inflated root view into the matching binding object, and
 * answers the reverse lookups the data binding runtime asks for. A layout ID is first mapped to a
 * small internal code, and that code selects which root-view tag is required and which binding
 * class to build. getLayoutId runs the same lookup the other way, from tag to layout ID. The
 * static tables are filled once when the class loads and are only read afterwards.
 */
package com.draritia.bildwoerterbuch;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.draritia.bildwoerterbuch.databinding.DialogAccessOptionItemBindingImpl;
import com.draritia.bildwoerterbuch.databinding.DialogChapterAccessChooserBindingImpl;
import com.draritia.bildwoerterbuch.databinding.DialogVoucherEdittextBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_DIALOGACCESSOPTIONITEM = 1;

  private static final int LAYOUT_DIALOGCHAPTERACCESSCHOOSER = 2;

  private static final int LAYOUT_DIALOGVOUCHEREDITTEXT = 3;

  /**
   * Keys are layout resource IDs and values are the internal codes 1 to 3; a missing key reads as
   * 0, which both getDataBinder methods treat as unknown.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(3);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_access_option_item, LAYOUT_DIALOGACCESSOPTIONITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_chapter_access_chooser, LAYOUT_DIALOGCHAPTERACCESSCHOOSER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_voucher_edittext, LAYOUT_DIALOGVOUCHEREDITTEXT);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // A layout this mapper doesn't know falls through to null without the view being inspected.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // For a known layout the root view must carry a tag; a missing tag throws here, and a tag
      // naming another layout throws IllegalArgumentException below.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_DIALOGACCESSOPTIONITEM: {
          // Calling equals on the constant keeps this false, not throwing, when the tag is some
          // object other than a String.
          if ("layout/dialog_access_option_item_0".equals(tag)) {
            return new DialogAccessOptionItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_access_option_item is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGCHAPTERACCESSCHOOSER: {
          if ("layout/dialog_chapter_access_chooser_0".equals(tag)) {
            return new DialogChapterAccessChooserBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_chapter_access_chooser is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGVOUCHEREDITTEXT: {
          if ("layout/dialog_voucher_edittext_0".equals(tag)) {
            return new DialogVoucherEdittextBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_voucher_edittext is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // No layout here has a case, so a known layout ID still ends in null once the first view's
      // tag has been checked.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Unknown tags give 0, the same value returned for a null tag.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only ID 0 is registered, so any other ID returns null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // The only dependency is the base adapters mapper from the androidx data binding library.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(3);
    static {

      sKeys.put("layout/dialog_access_option_item_0", R.layout.dialog_access_option_item);
      sKeys.put("layout/dialog_chapter_access_chooser_0", R.layout.dialog_chapter_access_chooser);
      sKeys.put("layout/dialog_voucher_edittext_0", R.layout.dialog_voucher_edittext);
    }
  }
}
