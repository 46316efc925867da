/*
 * Trigger object that takes control when the player stands inside its area, or after markForced.
 * When it fires, it cancels the script of the object that was current, queues the state given by
 * attrs[1] and becomes CGame.currentObject.
 */
package unnamed;

import game.CGame;

public final class EntryTrigger extends GameObject
{
  private boolean forced;

  @Override
  public final void onInit() {
  }

  @Override
  public final boolean updateState() {
    boolean b = true;
    // Returns false while it is already the current object, so it fires once per takeover.
    if (CGame.currentObject != this) {
      final GameObject player = CGame.player;
      final short[] rect = this.getAreaRect();
      // Enters when forced or when the player position (attrs[8], attrs[9]) lies in the trigger
      // rect; the forced flag is never cleared.
      if (this.forced || GameUtils.pointInRect(player.attrs[8], player.attrs[9], rect)) {
        if (CGame.currentObject != null && CGame.currentObject != this) {
          // The displaced object loses its script, gains flag 8192 and loses flags 8 and 16.
          CGame.currentObject.scriptIndex = -1;
          CGame.currentObject.addFlag(8192);
          CGame.currentObject.clearFlag(8);
          CGame.currentObject.clearFlag(16);
        }
        CGame.pendingState = CGame.stateFor(this.attrs[1]);
        CGame.currentObject = this;
      }
      else {
        b = false;
      }
    }
    else {
      b = false;
    }
    return b;
  }

  @Override
  public final boolean isAlive() {
    return false;
  }

  @Override
  public final boolean isBlocking() {
    return false;
  }

  @Override
  public final void refresh() {
  }

  @Override
  public final byte[][] getFrameData() {
    // Supplies the shared default values and an empty second array.
    return new byte[][] { GameObject.defaultValues, new byte[0] };
  }

  public final void markForced() {
    this.forced = true;
  }
}
