/*
 * Floating score popup: it draws an optional hint strip chosen by kind, the number in digit images
 * and optional outlined text, all at world positions shifted by the camera. renderPopup moves the
 * popup upward each call and returns true once its age passes lifetime.
 */
package unnamed;

import game.CGame;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScorePopup
{
  public static Image digitsImage = GameUtils.loadImage("suzi", false);
  public static Image hintImage = GameUtils.loadImage("tishiwenzi", false);
  public int age;
  public String text;
  public int velocityY;
  public int accelerationY;
  public int lifetime;
  public int kind;
  public int value;
  public int screenX;
  public int screenY;
  
  public ScorePopup(final int kind, final int value, final int screenX, final int screenY) {
    this.text = "";
    this.velocityY = -10;
    this.accelerationY = 1;
    this.lifetime = 20;
    this.kind = kind;
    this.value = value;
    // The given point is moved 25 left and 55 up before the popup is stored.
    this.screenX = screenX - 25;
    this.screenY = screenY - 55;
  }
  
  public ScorePopup(final int kind, final String text, final int screenX, final int screenY) {
    this.text = "";
    this.velocityY = -10;
    this.accelerationY = 1;
    this.lifetime = 20;
    this.kind = kind;
    this.text = text;
    this.screenX = screenX - 25;
    this.screenY = screenY - 55;
  }
  
  public final boolean renderPopup(final Graphics graphics) {
    if (this.kind != 13) {
      // Kind 13 draws no hint; any other kind selects a 13-pixel row at y = kind × 13.
      graphics.drawRegion(ScorePopup.hintImage, 0, this.kind * 13, 56, 13, 0, this.screenX - CGame.cameraX, this.screenY - CGame.cameraY, 0);
    }
    int n = 0;
    int value;
    // digits are drawn right to left
    for (value = this.value, n = 0; value > 0; value /= 10, ++n) {
      // Kinds 0 and 2 use the top digit row; other kinds use the row at y 10.
      graphics.drawRegion(ScorePopup.digitsImage, 7 * (value % 10), (this.kind != 0 && this.kind != 2) ? 10 : 0, 7, 10, 0, this.screenX + 47 - n * 7 - CGame.cameraX, this.screenY + 2 - CGame.cameraY, 0);
    }
    if (!this.text.equals("")) {
      GameUtils.drawOutlinedText(graphics, this.text, (this.kind == 4 || this.kind == 5) ? (this.screenX + 58 - CGame.cameraX) : (this.screenX + 47 - CGame.cameraX), this.screenY - CGame.cameraY + 1, 0, (this.kind == 4) ? 16756217 : 11395071, (this.kind == 4) ? 6030647 : 334940);
    }
    ++this.age;
    boolean b;
    // Velocity goes from -10 up to -1 and then holds, so over 20 calls the popup rises 55 + 10 =
    // 65 pixels; the 21st call returns true.
    if (this.age <= this.lifetime) {
      this.screenY += this.velocityY;
      if (this.velocityY != -1) {
        this.velocityY += this.accelerationY;
      }
      b = false;
    }
    else {
      b = true;
    }
    return b;
  }
}
