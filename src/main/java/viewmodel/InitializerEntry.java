/*
 * Pairs a class with the function that builds an instance of it from CreationExtras;
 * InitializerViewModelFactory matches requests on the class and calls the function. Both values
 * are fixed at construction.
 */
package viewmodel;

import androidx.lifecycle.viewmodel.CreationExtras;
import kotlin.jvm.functions.Function1;

public final class InitializerEntry<T> {
   private final Class<T> clazz;
   private final Function1<? super CreationExtras, ? extends T> initializer;

   public InitializerEntry(Class<T> clazz, Function1<? super CreationExtras, ? extends T> initializer) {
      this.clazz = clazz;
      this.initializer = initializer;
   }

   public final Class<T> getClazz() {
      return this.clazz;
   }

   public final Function1<? super CreationExtras, ? extends T> getInitializer() {
      return this.initializer;
   }
}
