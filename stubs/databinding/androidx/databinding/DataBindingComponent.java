// Stand-in for the androidx data-binding runtime's androidx.databinding.DataBindingComponent (the
// runtime is not served here). The app declares no binding adapters, so it has no members.
package androidx.databinding;

public interface DataBindingComponent {
}
