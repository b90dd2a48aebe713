// Stand-in for the interface that the data-binding compiler generates into each app (the project has
// no binding adapters, so it is empty); the data-binding runtime refers to it.
package androidx.databinding;

public interface DataBindingComponent {
}
