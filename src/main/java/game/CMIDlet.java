package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameFacade;
import unnamed.MusicManager;

/**
 * The game's MIDlet: the host creates it by name and runs its life cycle. The first startApp
 * creates the game canvas, shows it and starts the game thread.
 */
public class CMIDlet extends MIDlet {
	public static CMIDlet instance;
	private CGame game;
	private Thread thread;

	public CMIDlet() {
		instance = this;
	}

	protected void startApp() {
		// The host calls startApp again after every pause. Only the first call builds the canvas
		// and thread; later calls just resume play and music.
		if (game == null) {
			instance = this;
			game = new CGame();
			Display.getDisplay(this).setCurrent(game);
			GameFacade.init(this, game);
			// The game loop runs on its own thread so that startApp can return to the host.
			thread = new Thread(game, "CGame");
			thread.start();
		} else {
			CGame.paused = false;
			CGame.playMusic();
		}
	}

	protected void pauseApp() {
		CGame.paused = true;
		MusicManager.stopAll();
		MusicManager.stopBackground(0);
	}

	protected void destroyApp(boolean unconditional) {
		CGame.running = false;
		MusicManager.stopAll();
		MusicManager.stopBackground(0);
		notifyDestroyed();
	}
}
