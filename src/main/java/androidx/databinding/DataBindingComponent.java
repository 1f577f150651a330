package androidx.databinding;

/**
 * The app's data-binding component, as the data-binding compiler writes it: one getter per
 * binding-adapter class with instance methods. The app's layouts use none, so it is empty.
 */
public interface DataBindingComponent {
}
