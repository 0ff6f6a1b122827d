package androidx.databinding;

/**
 * The binding component type that the data binding compiler would generate; this app binds no
 * adapters through it.
 */
public interface DataBindingComponent {
}
