/*
 * A growable list of ints: push appends and grows the array in steps of 30; get reads any index
 * without checking size; clear empties the list and restores capacity 30.
 */
package unnamed;

public final class IntStack {
   private int[] values = new int[30];
   public int size = 0;

   public IntStack(MainCanvas canvas) {
   }

   public final int get(int index) {
      return this.values[index];
   }

   public final void clear() {
      this.size = 0;
      this.values = null;
      this.values = new int[30];
   }

   public final void push(int value) {
      // When full, the values are copied into an array 30 slots larger, so 30 becomes 60.
      if (this.size > this.values.length - 1) {
         int[] copy = new int[this.values.length];
         System.arraycopy(this.values, 0, copy, 0, copy.length);
         this.values = null;
         this.values = new int[copy.length + 30];
         System.arraycopy(copy, 0, this.values, 0, copy.length);
      }
      this.values[this.size] = value;
      ++this.size;
   }
}
