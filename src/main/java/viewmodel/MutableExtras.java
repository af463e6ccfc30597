/*
 * Gives CreationExtras a writable form: entries from an initial set are copied into this
 * instance's own map, and set adds new entries or overwrites existing ones.
 */
package viewmodel;

import androidx.lifecycle.viewmodel.CreationExtras;

public final class MutableExtras extends CreationExtras {
   public MutableExtras() {
      // With no argument it starts from the empty extras, so it holds no entries.
      this(CreationExtras.Empty.INSTANCE);
   }

   public final void set(CreationExtras.Key key, Object value) {
      this.getMap$lifecycle_viewmodel_release().put(key, value);
   }

   public MutableExtras(CreationExtras initialExtras) {
      this.getMap$lifecycle_viewmodel_release().putAll(initialExtras.getMap$lifecycle_viewmodel_release());
   }

   @Override
   public <T> T get(CreationExtras.Key<T> key) {
      // Returns null for a key that was never set.
      return (T) this.getMap$lifecycle_viewmodel_release().get(key);
   }
}
