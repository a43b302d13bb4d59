package androidx.databinding;

/**
 * The component interface that the data-binding compiler would generate; this project binds no
 * adapters, so it is empty.
 */
public interface DataBindingComponent {
}
