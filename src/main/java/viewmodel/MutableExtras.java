package viewmodel;

public final class MutableExtras extends CreationExtras {
   public MutableExtras() {
      this(CreationExtras.Empty.INSTANCE);
   }

   /**
    * Setting a key replaces any existing value for it, including one copied from initialExtras.
    */
   public final void set(CreationExtras.Key key, Object value) {
      this.getMap().put(key, value);
   }

   public MutableExtras(CreationExtras initialExtras) {
      super();
      // Entries are copied once, at construction.
      this.getMap().putAll(initialExtras.getMap());
   }
}
