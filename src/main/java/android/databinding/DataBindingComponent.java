package android.databinding;

/**
 * Hand-written in place of the class the data-binding compiler generates. No binding here uses
 * instance adapters, so it has no methods.
 */
public interface DataBindingComponent {
}
