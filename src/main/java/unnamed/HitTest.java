package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Small area helpers: range overlap tests and the translucent boxes drawn behind texts.
 */
public final class HitTest
{
  /**
   * True when the range from..to (either order) shares at least one value with min..max.
   */
  public static final boolean overlaps(short from, short to, short min, short max)
  {
    int lo = Math.min(from, to);
    int hi = Math.max(from, to);
    return (lo <= max) && (min <= hi);
  }

  /**
   * Fills a black box over x, y, w, h whose opacity is given in percent (60 lets 40 % of the
   * picture show through). Kind 0 is the plain box, the only kind the callers use.
   */
  public static final void drawHitArea(Graphics g, int kind, int x, int y, int w, int h, int opacity)
  {
    int alpha = opacity * 255 / 100;
    GameUtils.fillQuad(g, x, y, w, h, alpha << 24);
  }
}
