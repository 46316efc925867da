/*
 * Manages short sprite effects kept in two static tables: 51 general slots, which the add methods
 * fill from the top down, and 8 fixed slots, which are overwritten by slot number. renderAll is
 * called with the graphics context; for each effect, renderFrame moves it according to its mode,
 * draws the current frame, then advances the animation into frames. When an animation cycle ends,
 * lifetime counts down, and renderFrame returns true once it reaches zero so the slot is emptied.
 * Mode 4 positions are world coordinates shifted by the camera; the other modes hold screen
 * coordinates.
 */
package unnamed;

import game.CGame;

import javax.microedition.lcdui.Graphics;

public final class Effect
{
  public static Effect[] effects = new Effect[51];
  public static Effect[] fixedEffects = new Effect[8];
  /**
   * frames[0] is the frame drawn; both entries back at zero after advance mark the end of a cycle.
   */
  public short[] frames = new short[2];
  public short spriteIndex = 0;
  public short frameIndex = 0;
  public int posX = 0;
  public int posY = 0;
  public int velX = 0;
  public int velY = 0;
  public int accX = 0;
  public int accY = 0;
  /**
   * Used only in mode 3, where velY stops changing once it equals this value.
   */
  public int limitY = 0;
  // 0 = still, 1 = follows anchor, 2 = accelerated, 3 = accelerated with vertical speed limit, 4 = world position
  public byte mode = 0;
  public GameObject anchor = null;
  // remaining animation cycles; -1 loops forever
  public byte lifetime = 0;

  public Effect(final short spriteIndex, final short frameIndex, final int posX, final int posY, final GameObject anchor, final byte mode, final byte lifetime) {
    this.spriteIndex = spriteIndex;
    this.frameIndex = frameIndex;
    this.posX = posX;
    this.posY = posY;
    this.anchor = anchor;
    this.mode = mode;
    this.lifetime = lifetime;
  }

  public static final void setFixedEffect(final byte slot, final short spriteIndex, final short frameIndex, final int posX, final int posY, final byte lifetime) {
    // A fixed slot holds one effect; setting it replaces whatever was there.
    Effect.fixedEffects[slot] = new Effect(spriteIndex, frameIndex, posX, posY, null, (byte)4, lifetime);
  }

  public static final void setFixedAnchoredEffect(final byte slot, final short spriteIndex, final short frameIndex, final int posX, final int posY, final GameObject gameObject, final byte lifetime) {
    // Without an anchor the effect gets mode 2 but zero speeds and accelerations, so it stays
    // still at its screen position.
    Effect.fixedEffects[slot] = ((gameObject != null) ? new Effect(spriteIndex, frameIndex, posX, posY, gameObject, (byte)1, lifetime) : new Effect(spriteIndex, frameIndex, posX, posY, gameObject, (byte)2, lifetime));
  }

  public static final void renderAll(final Graphics graphics) {
    // Fixed effects are drawn after the general ones, so they appear on top.
    for (int i = 50; i >= 0; --i) {
      if (Effect.effects[i] != null && Effect.effects[i].renderFrame(graphics)) {
        Effect.effects[i] = null;
      }
    }
    for (int j = 7; j >= 0; --j) {
      if (Effect.fixedEffects[j] != null && Effect.fixedEffects[j].renderFrame(graphics)) {
        Effect.fixedEffects[j] = null;
      }
    }
  }

  public static final void addEffect(final short spriteIndex, final short frameIndex, final int posX, final int posY, final byte lifetime) {
    final Effect effect = new Effect(spriteIndex, frameIndex, posX, posY, null, (byte)4, lifetime);
    // If all 51 slots are occupied the new effect is dropped.
    for (int i = 50; i >= 0; --i) {
      if (Effect.effects[i] == null) {
        Effect.effects[i] = effect;
        break;
      }
    }
  }

  public static final void addAcceleratedEffect(final short spriteIndex, final short frameIndex, final int posX, final int posY, final int velX, final int velY, final int accX, final int accY, final GameObject gameObject, final byte lifetime) {
    Effect effect;
    if (gameObject != null) {
      effect = new Effect(spriteIndex, frameIndex, posX, posY, gameObject, (byte)1, lifetime);
    }
    else if (velX + velY + accX + accY == 0) {
      effect = new Effect(spriteIndex, frameIndex, posX, posY, gameObject, (byte)0, lifetime);
    }
    else {
      effect = new Effect(spriteIndex, frameIndex, posX, posY, gameObject, (byte)2, lifetime);
      effect.velX = velX;
      effect.velY = velY;
      effect.accX = accX;
      effect.accY = accY;
    }
    for (int i = 50; i >= 0; --i) {
      if (Effect.effects[i] == null) {
        Effect.effects[i] = effect;
        break;
      }
    }
  }

  public static final void addMovingEffect(final short spriteIndex, final short frameIndex, final int posX, final int posY, final int velX, final int velY, final int accX, final int accY, final int limitX, final int limitY, final GameObject gameObject, final byte lifetime) {
    Effect effect;
    if (gameObject != null) {
      effect = new Effect(spriteIndex, frameIndex, posX, posY, gameObject, (byte)1, lifetime);
    }
    else if (velX + velY + accX + accY == 0) {
      effect = new Effect(spriteIndex, frameIndex, posX, posY, gameObject, (byte)0, lifetime);
    }
    else {
      // The limit mode is chosen when limitX + limitY is nonzero, but only limitY is stored.
      if (limitX + limitY != 0) {
        effect = new Effect(spriteIndex, frameIndex, posX, posY, gameObject, (byte)3, lifetime);
        effect.limitY = limitY;
      }
      else {
        effect = new Effect(spriteIndex, frameIndex, posX, posY, gameObject, (byte)2, lifetime);
      }
      effect.velX = velX;
      effect.velY = velY;
      effect.accX = accX;
      effect.accY = accY;
    }
    for (int i = 50; i >= 0; --i) {
      if (Effect.effects[i] == null) {
        Effect.effects[i] = effect;
        break;
      }
    }
  }

  private void updateMotion() {
    switch (this.mode) {
      case 1: {
        if (this.anchor != null) {
          // Anchored effects are re-placed every frame at the anchor's data[8] and data[9]
          // converted to screen coordinates.
          this.posX = this.anchor.data[8] - CGame.cameraX;
          this.posY = this.anchor.data[9] - CGame.cameraY;
          break;
        }
        break;
      }
      case 2: {
        // Position moves by the old velocity before acceleration is applied: velY -4 with accY 1
        // gives posY -4, -7, -9 over three frames.
        this.posX += this.velX;
        this.posY += this.velY;
        this.velX += this.accX;
        this.velY += this.accY;
        break;
      }
      case 3: {
        this.posX += this.velX;
        this.posY += this.velY;
        this.velX += this.accX;
        // Only exact equality stops the change: velY 0 and accY 2 hold at limitY 6 but pass limitY
        // 5.
        if (this.velY != this.limitY) {
          this.velY += this.accY;
          break;
        }
        break;
      }
    }
  }

  public final void updateFrame() {
    // Writes the next frame state for this sprite into frames.
    CGame.animations[this.spriteIndex].advance(this.frameIndex, this.frames);
  }

  public final boolean isFinished() {
    return this.frames[0] == 0 && this.frames[1] == 0;
  }

  public final boolean renderFrame(final Graphics graphics) {
    boolean done = true;
    boolean expired = false;
    // A lifetime of 0 returns true at once, so the slot is freed without drawing.
    if (this.lifetime != 0) {
      this.updateMotion();
      final SpriteAnimation spriteAnimation = CGame.animations[this.spriteIndex];
      if (this.mode == 4) {
        spriteAnimation.drawFrame(graphics, this.frameIndex, this.frames[0], this.posX - CGame.cameraX, this.posY - CGame.cameraY, false);
      }
      else {
        spriteAnimation.drawFrame(graphics, this.frameIndex, this.frames[0], this.posX, this.posY, false);
      }
      // Drawing happens before advancing, so the first call shows the initial frame.
      this.updateFrame();
      if (this.isFinished()) {
        // With lifetime 2 the effect plays two full cycles; -1 is never decremented.
        if (this.lifetime != -1) {
          --this.lifetime;
        }
        if (this.lifetime == 0) {
          expired = true;
        }
      }
      done = expired;
    }
    return done;
  }
}
