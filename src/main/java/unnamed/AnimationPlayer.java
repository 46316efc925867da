/*
 * Plays one animation from CGame.animations, drawing and advancing one frame on each call whose
 * tick matches syncTick. SpriteAnimation.advance updates frameCounters, and both counters at zero
 * ends one pass; remainingLoops then drops by one, except at -1, which repeats without end. With
 * followCamera the world position minus the camera is drawn; otherwise the caller's point plus the
 * stored offsets is.
 */
package unnamed;

import game.CGame;

import javax.microedition.lcdui.Graphics;

public final class AnimationPlayer
{
	/**
	 * Counters passed to SpriteAnimation.advance; index 0 picks the frame to draw, and both at
	 * zero is what isFinished reports.
	 */
	public short[] frameCounters = new short[2];
	public short imageIndex = 0;
	public short frameStart = 0;
	public int posX = -100;
	public int posY = -100;
	public int syncTick = 0;
	public int offsetX = 0;
	public int offsetY = 0;
	public boolean followCamera;
	public int remainingLoops;
	
	public AnimationPlayer(short idx, short start, int x, int y, int ox, int oy, boolean follow, int loops, int tick)
	{
		imageIndex = idx; 
		frameStart = start;
		reset();
		posX = x; 
		posY = y;
		offsetX = ox; 
		offsetY = oy; 
		followCamera = follow;
		remainingLoops = loops; 
		syncTick = tick;
	}
	
	public final void reset()
	{
		clearFrames();
	}
	
	public final void init(short idx, short start, int x, int y, boolean follow, int loops)
	{
		imageIndex = idx;
		frameStart = start;
		reset();
		posX = x;
		posY = y;
		followCamera = follow;
		remainingLoops = loops; 
	}
	
	public final boolean isFinished()
	{
		return frameCounters[0] == 0 && frameCounters[1] == 0;
	}
	
	// Returns true when no loops remain to be played.
	public final boolean drawAndAdvance(Graphics gfx, int defaultX, int defaultY, int currentTick)
	{
		boolean done = true;
		if(remainingLoops == 0) return done;
		done = false;
		// A call whose currentTick differs from syncTick neither draws nor advances, and returns
		// false.
		if(syncTick == currentTick)
		{
			SpriteAnimation anim = CGame.animations[imageIndex];
			if(followCamera)
			{
				anim.drawFrame(gfx, frameStart, frameCounters[0], posX-CGame.cameraX, posY-CGame.cameraY, false);
			}
			else
			{
				anim.drawFrame(gfx, frameStart, frameCounters[0], defaultX+offsetX, defaultY+offsetY, false);
			}
			
			updateFrame();
			// Checked only after advancing, so the zeroed counters left by reset are not counted
			// as a finished pass before the first frame is drawn.
			if(isFinished())
			{
				if(remainingLoops != -1) remainingLoops--;
				if(remainingLoops == 0) done = true;
			}
		}
		return done;
	}
	
	public final void clearFrames()
	{
		frameCounters[1] = 0;
		frameCounters[0] = 0;
	}

	public final void updateFrame()
	{
		CGame.animations[imageIndex].advance(frameStart, frameCounters);
	}
}
