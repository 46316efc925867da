/*
 * A passive object: onInit copies six attributes into the top of its stats array, and it reports
 * itself as neither alive nor blocking, returns no frame data and does nothing on refresh.
 */
package unnamed;

public final class Decoration extends GameObject {
   @Override
   public final void onInit() {
      // Copies attrs[15..20] into stats[14..19], so stats needs room for 20 entries.
      this.stats = new short[20];
      this.stats[14] = this.attrs[15];
      this.stats[15] = this.attrs[16];
      this.stats[16] = this.attrs[17];
      this.stats[17] = this.attrs[18];
      this.stats[18] = this.attrs[19];
      this.stats[19] = this.attrs[20];
   }

   @Override
   public final byte[][] getFrameData() {
      return (byte[][])null;
   }

   @Override
   public final boolean isAlive() {
      return false;
   }

   @Override
   public final void refresh() {
   }

   @Override
   public final boolean isBlocking() {
      return false;
   }
}
