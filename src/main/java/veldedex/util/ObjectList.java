/*
 * Keeps objects in insertion order in an array that grows by one slot whenever it is full, with
 * size counting the used slots.
 */
package veldedex.util;

public final class ObjectList {
   private Object[] data;
   public int size;

   public ObjectList() {
      this.data = new Object[1];
      this.size = 0;
   }

   public final void add(Object item) {
      if (this.size == this.data.length) {
         Object[] grown = new Object[this.data.length + 1];
         System.arraycopy(this.data, 0, grown, 0, this.data.length);
         this.data = grown;
      }

      this.data[this.size] = item;
      ++this.size;
   }

   public final Object get(int index) {
      // The index is not checked against size.
      return this.data[index];
   }

   public final void removeAt(int index) {
      Object[] copy = new Object[this.data.length];
      System.arraycopy(this.data, 0, copy, 0, this.data.length);
      // Shifts every element after index one slot left in a copy of the same length, and size
      // drops by one.
      System.arraycopy(this.data, index + 1, copy, index, this.data.length - (index + 1));
      --this.size;
      this.data = copy;
   }

   public final void clear() {
      if (this.data != null) {
         for(int i = 0; i < this.data.length; ++i) {
            this.data[i] = null;
         }

         // Back to a one-slot array, as after construction.
         this.data = new Object[1];
         this.size = 0;
      }
   }
}
