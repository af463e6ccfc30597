/*
 * Tests ViewModelFactoryBuilder and MutableExtras. Initializers are registered per Kotlin class
 * and built into a factory that ViewModelProvider uses together with the given CreationExtras. A
 * MutableExtras copy changes independently of its source.
 */
package viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.viewmodel.CreationExtras;

import org.junit.Test;

import kotlin.jvm.JvmClassMappingKt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

public class ViewModelFactoryBuilderTest {

    /**
     * An anonymous Key subclass; values are stored and looked up by this instance.
     */
    static final CreationExtras.Key<String> GREETING = new CreationExtras.Key<String>() {};

    public static class Greeter extends ViewModel {
        final String greeting;

        Greeter(String greeting) {
            this.greeting = greeting;
        }
    }

    public static class Other extends ViewModel {}

    @Test
    public void builtFactoryServesViewModelProviderWithTheExtras() {
        ViewModelFactoryBuilder builder = new ViewModelFactoryBuilder();
        builder.addInitializer(JvmClassMappingKt.getKotlinClass(Greeter.class), extras -> new Greeter("first"));
        // A second initializer for the same class is added. The provider returning "hello" shows
        // this later registration is the one used, and that it reads the extras passed to
        // ViewModelProvider.
        builder.addInitializer(JvmClassMappingKt.getKotlinClass(Greeter.class), extras -> new Greeter(extras.get(GREETING)));
        MutableExtras extras = new MutableExtras();
        extras.set(GREETING, "hello");

        ViewModelProvider provider = new ViewModelProvider(new ViewModelStore(), builder.build(), extras);
        assertEquals("hello", provider.get(Greeter.class).greeting);
        // Other has no initializer, so asking for it throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> provider.get(Other.class));
    }

    @Test
    public void copiedExtrasAreIndependent() {
        MutableExtras original = new MutableExtras();
        original.set(GREETING, "hello");
        // The copy starts with "hello", but setting "bye" on it leaves the original unchanged. A
        // new, empty MutableExtras returns null for an absent key.
        MutableExtras copy = new MutableExtras(original);
        copy.set(GREETING, "bye");
        assertEquals("hello", original.get(GREETING));
        assertEquals("bye", copy.get(GREETING));
        assertNull(new MutableExtras().get(GREETING));
    }
}
