/*
 * Calls CGame.update until CGame.getProgress reaches 100, without pausing between calls. An
 * Exception is printed and the loop goes on.
 */
package unnamed;

import game.CGame;

public final class GameLoopThread extends Thread
{
    @Override
    public final void run()
    {
        while(CGame.getProgress() < 100)
        {
            try
            {
                CGame.update();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
