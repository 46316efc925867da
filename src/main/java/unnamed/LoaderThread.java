package unnamed;

import game.CGame;

public final class LoaderThread extends Thread {

    @Override
   public final void run() {
      // The thread's only work is this call. It ends when CGame.leaveLevel returns.
      CGame.leaveLevel();
   }
}
