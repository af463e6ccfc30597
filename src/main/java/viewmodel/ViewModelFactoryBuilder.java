/*
 * Collects initializers keyed by Kotlin class and turns them into an InitializerViewModelFactory.
 */
package viewmodel;

import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.functions.Function1;
import kotlin.reflect.KClass;

public final class ViewModelFactoryBuilder {
   private final List<InitializerEntry> initializers = new ArrayList<>();

   public final <T extends ViewModel> void addInitializer(KClass<T> clazz, Function1<? super CreationExtras, ? extends T> initializer) {
      // The KClass is converted to its Java class, which is what the factory compares requested
      // classes against.
      this.initializers.add(new InitializerEntry(JvmClassMappingKt.getJavaClass(clazz), initializer));
   }

   public final ViewModelProvider.Factory build() {
      // Copies the list into a new array, so entries added after build never reach an already
      // built factory; a class added twice resolves to its later entry.
      return new InitializerViewModelFactory(this.initializers.toArray(new InitializerEntry[0]));
   }
}
