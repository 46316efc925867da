package unnamed;

public final class Decoration extends GameObject {
   @Override
   public final void init() {
      // Copies data[15..20] into attrs[14..19], so attrs needs room for 20 entries.
      this.attrs = new short[20];
      this.attrs[14] = this.data[15];
      this.attrs[15] = this.data[16];
      this.attrs[16] = this.data[17];
      this.attrs[17] = this.data[18];
      this.attrs[18] = this.data[19];
      this.attrs[19] = this.data[20];
   }

   @Override
   public final byte[][] getAnimData() {
      return (byte[][])null;
   }

   @Override
   public final boolean isInvulnerable() {
      return false;
   }

   @Override
   public final void applyStateFrame() {
   }

   @Override
   public final boolean canBeTargeted() {
      // Never targetable, so attacks and target scans skip it.
      return false;
   }
}
