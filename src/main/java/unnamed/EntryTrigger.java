package unnamed;

import game.CGame;

public final class EntryTrigger extends GameObject
{
  private boolean forced;

  @Override
  public final void loadState() {
  }

  @Override
  public final boolean tryEnter() {
    boolean b = true;
    // Re-entering the active trigger does nothing and returns false.
    if (CGame.currentObject != this) {
      final GameObject player = CGame.player;
      final short[] rect = this.getRect();
      // Enters when forced or when the player position (data[8], data[9]) lies in the trigger
      // rect; the forced flag is never cleared.
      if (this.forced || GameUtils.pointInRect(player.data[8], player.data[9], rect)) {
        if (CGame.currentObject != null && CGame.currentObject != this) {
          // Ends the previously active object so only one stays current.
          CGame.currentObject.cooldown = -1;
          CGame.currentObject.addFlags(8192);
          CGame.currentObject.removeFlags(8);
          CGame.currentObject.removeFlags(16);
        }
        CGame.pendingState = CGame.stateFor(this.data[1]);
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
  public final boolean allowsBack() {
    return false;
  }

  @Override
  public final boolean isSkippable() {
    return false;
  }

  @Override
  public final void onExit() {
  }

  @Override
  public final byte[][] getSubResources() {
    return new byte[][] { GameObject.defaultValues, new byte[0] };
  }

  public final void markForced() {
    this.forced = true;
  }
}
