package unnamed;

import game.CGame;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

import lt.resource.GRAS;

/**
 * Music and sound manager.
 *
 * Ten tracks are concatenated in {@code /bin/music.bin} at the offsets in
 * {@link #musicOffsets}; other sounds are loaded as separate files from
 * {@code /bin/}.
 *
 * {@link #playEffect(int, int)} is gated by {@code CGame.soundOn};
 * {@link #playPickupSound()} and {@link #playBgm(int, int)} are gated by
 * {@code CGame.musicOn}.
 */
public final class MusicManager
{

	/** Filenames of the separate sound files in {@code /bin/}. */
	public static final String[] musicFileNames = { "back.mid", "story.mid", "scene.mid", "background.mid", "boss.mid",
			"pickMoney.wav" };

	/** Offsets of the tracks inside {@code /bin/music.bin}. */
	public static final int[] musicOffsets = { 0, 14120, 20290, 29432, 31144, 32856, 35683, 41483, 71063, 84869, 93551 };

	/** File-type suffixes of the tracks in {@code /bin/music.bin}. */
	public static final String[] musicTypes = { "wav", "wav", "wav", "wav", "wav", "wav", "wav", "wav", "wav", "wav" };

	/** Lazily-loaded {@link Player} instances; cached after first use. */
	public static Player[] players;

	/** The currently playing background-music player. */
	public static Player bgmPlayer = null;

	/** Index of the background-music track currently being played (-1 = none). */
	public static int currentBgmIndex = -1;

	public static int defaultLoops = 5;

	public static int sfxChannelCount = 5;

	/** The player used to play back non-looping sound effects (e.g. pickMoney.wav). */
	public static Player effectPlayer = null;

	public MusicManager()
	{
		ensureLoaded();
	}

	// ---------- raw helpers ----------

	private static String getMimeType(String name)
	{
		if (name.endsWith("amr"))
		{
			return "audio/amr";
		}
		if (name.endsWith("mid"))
		{
			return "audio/midi";
		}
		return name.endsWith("wav") ? "audio/x-wav" : (name.endsWith("aac") ? "audio/3gp" : "");
	}

	/**
	 * Loads a single track from {@code /bin/music.bin} using the
	 * musicOffsets table.  Returns {@code null} if anything fails.
	 */
	public static final Player loadPlayer(int slot)
	{
		Player p = null;
		InputStream is = GRAS.getResourceAsStream("/bin/music.bin");
		if (is == null)
		{
			System.out.println("未导入音乐文件,请检查!");
		}
		else
		{
			try
			{
				// Assumes slot is 0..9. musicOffsets has 11 entries, so slot + 1 is the end offset
				// of the track. skipBytes keeps skipping where one skip skips fewer bytes.
				new DataInputStream(is).skipBytes(musicOffsets[slot]);
				byte[] buf = new byte[musicOffsets[slot + 1] - musicOffsets[slot]];
				// GRAS.read fills the whole buffer unless the file ends first.
				GRAS.read(is, buf);
				ByteArrayInputStream bais = new ByteArrayInputStream(buf);
				try
				{
					// The stream is closed only when the player is created. If creation fails, the
					// stream is left open.
					p = Manager.createPlayer(new DataInputStream(bais), getMimeType(musicTypes[slot]));
					p.realize();
					p.prefetch();
					is.close();
				}
				catch (MediaException ex)
				{
					ex.printStackTrace();
					System.out.println("创建音乐播放器异常,请检查!");
				}
				catch (IOException ex)
				{
					ex.printStackTrace();
					System.out.println("创建音乐播放器异常,请检查!");
				}
			}
			catch (IOException ex)
			{
				System.out.println("读取音乐文件异常,请检查!");
				p = null;
			}
		}
		return p;
	}

	/**
	 * Loads a separate sound file (e.g. {@code pickMoney.wav}) from the
	 * {@code /bin/} folder.  Used by {@link #playPickupSound()} and
	 * {@link #playBgm(int, int)}.
	 */
	private static Player loadBinPlayer(String filename) throws Exception
	{
		Player p = Manager.createPlayer(GRAS.getResourceAsStream("/bin/" + filename), getMimeType(filename));
		p.realize();
		p.prefetch();
		return p;
	}

	// ---------- loading ----------

	/** Forces lazy loading of {@link #players} if not already loaded. */
	public static final void ensureLoaded()
	{
		if (players == null)
		{
			players = loadAllPlayers();
		}
	}

	/** Stops the background track; the argument is not used. */
	public static final void stopBackground(int trackId)
	{
		if (bgmPlayer != null)
		{
			try
			{
				bgmPlayer.stop();
			}
			catch (MediaException e)
			{
			}
			catch (IllegalStateException e)
			{
			}
		}
		currentBgmIndex = -1;
	}

	/** Eagerly loads every track in the table. */
	public static final Player[] loadAllPlayers()
	{
		Player[] result = null;
		InputStream is = GRAS.getResourceAsStream("/bin/music.bin");
		if (is == null)
		{
			System.out.println("未导入音乐文件,请检查!");
		}
		else
		{
			try
			{
				Player[] loaded = new Player[10];
				for (int i = 0; i < 10; i++)
				{
					// The stream is read straight through, so each track begins where the last one
					// ended. This only works if the offsets are contiguous and start at 0.
					byte[] buf = new byte[musicOffsets[i + 1] - musicOffsets[i]];
					GRAS.read(is, buf);
					ByteArrayInputStream bais = new ByteArrayInputStream(buf);
					try
					{
						loaded[i] = Manager.createPlayer(new DataInputStream(bais), getMimeType(musicTypes[i]));
						loaded[i].realize();
						loaded[i].prefetch();
					}
					catch (MediaException ex)
					{
						ex.printStackTrace();
						// When one track fails, its slot stays null and loading moves on to the
						// next track.
						System.out.println("创建音乐播放器异常,请检查!");
					}
					catch (IOException ex)
					{
						ex.printStackTrace();
						System.out.println("创建音乐播放器异常,请检查!");
					}
				}
				is.close();
				result = loaded;
			}
			catch (IOException ex)
			{
				System.out.println("读取音乐文件异常,请检查!");
			}
		}
		// Returns null if the resource is missing or a read fails. In that case, stopAll and
		// playEffect will throw.
		return result;
	}

	// ---------- playback ----------

	public static final void stopPlayer(int slot)
	{
		try
		{
			players[slot].stop();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public static final void stopAll()
	{
		int i = 0;
		while (i < players.length)
		{
			stopPlayer(i++);
		}
	}

	/** Plays a track slot with the given loop count unless it is already playing. */
	public final void playEffect(int slot, int loops)
	{
		if (CGame.soundOn)
		{
			if (players[slot] == null)
			{
				players[slot] = loadPlayer(slot);
			}
			try
			{
				// State 400 is Player.STARTED. A track that is already playing is not restarted.
				if (players[slot].getState() != 400)
				{
					players[slot].setLoopCount(loops);
					players[slot].start();
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Plays the coin-pickup ({@code pickMoney.wav}) sound effect once,
	 * gated by {@code CGame.musicOn}.
	 */
	public final void playPickupSound()
	{
		if (CGame.musicOn)
		{
			try
			{
				// Stopping first means a new pickup sound restarts rather than overlapping.
				if (effectPlayer != null)
				{
					effectPlayer.stop();
				}
			}
			catch (MediaException e)
			{
			}
			catch (IllegalStateException e)
			{
			}
			try
			{
				if (effectPlayer == null)
				{
					effectPlayer = loadBinPlayer(musicFileNames[5]);
				}
			}
			catch (Exception e)
			{
				// Without the sound file there is nothing to play.
				return;
			}

			effectPlayer.setLoopCount(1);
			try
			{
				effectPlayer.prefetch();
				effectPlayer.start();
			}
			catch (MediaException e)
			{
			}
			catch (IllegalStateException e)
			{
			}
		}
	}

	/** Loops a background track gated by {@code CGame.musicOn}. */
	public final void playBgm(int loopCount, int bgmIndex)
	{
		// Asking for the same track again does nothing, so looping music is not reset.
		if (CGame.musicOn && currentBgmIndex != bgmIndex)
		{
			try
			{
				if (bgmPlayer != null)
				{
					bgmPlayer.stop();
					bgmPlayer.close();
				}
			}
			catch (MediaException e)
			{
			}
			catch (IllegalStateException e)
			{
			}
			try
			{
				// A new player is created every time the track changes; the old one is closed above.
				bgmPlayer = loadBinPlayer(musicFileNames[bgmIndex]);
				bgmPlayer.setLoopCount(loopCount);
			}
			catch (Exception e)
			{
			}

			try
			{
				// A track that failed to load leaves no player, or the closed one, which refuses to start.
				if (bgmPlayer != null)
				{
					bgmPlayer.prefetch();
					bgmPlayer.start();
				}
			}
			catch (MediaException e)
			{
			}
			catch (IllegalStateException e)
			{
			}
			// The index is set even when loading failed. That blocks retries of the same track
			// until stopBackground resets it to -1.
			currentBgmIndex = bgmIndex;
		}
	}
}
