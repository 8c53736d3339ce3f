// Stand-in for the androidx data-binding runtime's androidx.databinding.DataBinderMapper: maps a
// layout id to the binding class generated for it.
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

public abstract class DataBinderMapper {

    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);

    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view, int layoutId);

    public abstract int getLayoutId(String tag);

    public abstract String convertBrIdToString(int id);

    // The mappers of the libraries this module's bindings come with.
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
