/*
 * Creates ViewModels from a fixed array of class-and-initializer entries, such as the one
 * ViewModelFactoryBuilder builds. create scans the array for entries whose class equals the
 * requested one and returns the instance built by the last matching entry.
 */
package viewmodel;

import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.internal.Intrinsics;

public final class InitializerViewModelFactory implements ViewModelProvider.Factory {
   private final InitializerEntry[] initializers;

   public InitializerViewModelFactory(InitializerEntry... initializers) {
      this.initializers = initializers;
   }

   @Override
   public <T extends ViewModel> T create(Class<T> modelClass, CreationExtras extras) {
      ViewModel viewModel = null;
      // every matching initializer is run; the last one decides the result
      for (InitializerEntry entry : this.initializers) {
         // Needs exact class equality: an entry for a subclass or superclass of modelClass does
         // not match.
         if (Intrinsics.areEqual(entry.getClazz(), modelClass)) {
            Object created = entry.getInitializer().invoke(extras);
            if (created instanceof ViewModel) {
               viewModel = (ViewModel) created;
            } else {
               // An initializer that returns null or a non-ViewModel clears any earlier match, so
               // it can lead to the exception below.
               viewModel = null;
            }
         }
      }

      if (viewModel != null) {
         return (T) viewModel;
      } else {
         throw new IllegalArgumentException("No initializer set for given class " + modelClass.getName());
      }
   }
}
