/*
 * Routes rank-list, page and score requests to a Launcher through static calls; init must run
 * first, because it creates the shared Launcher and the instance. Each request sets
 * CGame.requestPending, and rank-list and score requests also clear dataReady. onResponse files a
 * reply by type into rankList or resultText and sets dataReady, so polling code knows when to read
 * them.
 */
package unnamed;

import game.CGame;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public final class GameFacade
{

    private GameFacade()
    {
    }

    public static final void requestRankList(byte feedType, int size, int withDataValue)
    {
        CGame.requestPending = true;
        dataReady = false;
        manager.setValues(feedType, size, withDataValue);
    }

    public static final void openPlatformPage(int pageMode, int pageAction)
    {
        CGame.requestPending = true;
        // Unlike the other requests, this one leaves dataReady as it was.
        manager.setPosition(pageMode, pageAction);
    }

    public static final void submitScore(int score, String opponent, int opponentScore, int winner, String dataKey, String extInfo, String unused)
    {
        CGame.requestPending = true;
        dataReady = false;
        StringBuffer profileBuf = new StringBuffer();
        // Builds a profile of stats 0, 6, 7 and 3 joined by '|', then one 0/1 character per
        // achievement flag 0 to 9. Stats 5, 1, 2 and 3 with only flag 0 set give
        // "5|1|2|3|1000000000|".
        profileBuf.append(CGame.player.stats[0]).append("|").append(CGame.player.stats[6]).append("|").append(CGame.player.stats[7]).append("|").append(CGame.player.stats[3]).append("|");
        StringBuffer achCodes = new StringBuffer();
        for(int i = 0; i < 10; i++) {
            if(CGame.player.achievementFlags[i]) {
                achCodes.append("1");
            } else {
                achCodes.append("0");
            }
        }
        profileBuf.append(achCodes.toString()).append("|");
        manager.showMessage(score, opponent, opponentScore, winner, dataKey, profileBuf.toString(), extInfo);
    }

    public static final void init(MIDlet mainMidlet, Displayable returnScreen)
    {
        instance = new GameFacade();
        // 400 by 240 is passed as the screen size.
        manager = new Launcher(mainMidlet, Display.getDisplay(mainMidlet), returnScreen, instance, 400, 240, -6, -7, gridSize, maxItems, " ");
    }

    public final void onResponse(int type, PlatformResult message)
    {
        String resultData = null;
        switch(type)
        {
        case 9:
            // A rank-list reply updates rankList, and resultText becomes null.
            rankList = manager.getMenus();
            break;

        case 6:
            resultData = manager.getStatus();
            break;

        case 3:
            // A code other than 0 or -1 leaves resultData null.
            if(message.code == 0) {
                resultData = message.message;
            } else if(message.code == -1) {
                resultData = "Upload failed";
            }
            break;

        case 12:
            resultData = message.message;
            break;

        default:
            break;
        }
        // Every response type sets dataReady, and resultText is then replaced by resultData, which
        // stays null except for types 3, 6 and 12.
        dataReady = true;
        resultText = resultData;
    }

    public static ListItem chosenEntry;
    public static ListItem rankList[];
    public static Launcher manager = null;
    public static GameFacade instance = null;
    public static boolean dataReady = false;
    public static int gridSize = 29;
    public static int maxItems = 140;
    public static String resultText = null;
    public static byte rankListSize = 6;

}
