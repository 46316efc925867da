package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Plays the actions of one SceneData: the current action, the frame reached in it and the ticks
 * spent on that frame. Frames are drawn from the sprite table that SceneData.setFrames set last.
 */
public class BaseSprite
{
	public SceneData scene;
	public int action;
	public int frameCounter;
	public int frameTimer;
	/** Times the current action has run through its last frame since setAction. */
	public int loops;

	public BaseSprite(SceneData scene)
	{
		this.scene = scene;
	}

	public final void setAction(int action)
	{
		this.action = action;
		frameCounter = 0;
		frameTimer = 0;
		loops = 0;
	}

	/** One tick: the frame moves on once its duration is spent and wraps after the last frame. */
	public final void update()
	{
		SceneData s = scene;
		++frameTimer;
		// Bits 10..14 of the frame's first edgeData word hold its duration in ticks. Each frame
		// takes two words, hence frameCounter << 1. A duration of 0 or 1 moves on every tick.
		if (frameTimer >= (s.edgeData[s.cellOffsets[action] + (frameCounter << 1)] >> 10 & 0x1F))
		{
			frameTimer = 0;
			++frameCounter;
			// edgeFlags[action] is the number of frames in the action.
			if (frameCounter >= s.edgeFlags[action])
			{
				frameCounter = 0;
				++loops;
			}
		}
	}

	/** True once the current action has been played through the given number of times. */
	public final boolean hasFinished(int times)
	{
		return loops >= times;
	}

	/**
	 * Draws frame j of action i. state holds per part the alternate sprite in the high byte and the
	 * palette in the low byte; null means the scene's default state.
	 */
	public final void drawSprite(Graphics g, int i, int j, int posx, int posy, boolean reflect, short[] state)
	{
		SceneData s = scene;
		if (state == null)
		{
			state = s.detailIds;
		}
		for (int p = 0; p < s.count; ++p)
		{
			// A high byte of 0 keeps the part's base sprite. A high byte of n picks backLinks[p][n
			// - 1].
			int part = state[p] >> 8 & 0xFF;
			s.groupIds[p] = part == 0 ? s.indexKeys[p] : s.backLinks[p][part - 1];
			SceneData.frames[s.groupIds[p]].shareFrom(SceneData.frames[s.indexKeys[p]], state[p] & 0xFF);
		}
		// The low 10 bits pick the frame's cell. cellKinds gives the number of placements in that
		// cell.
		int fi = s.edgeData[s.cellOffsets[i] + (j << 1)] & 1023;
		for (int m = 0; m < s.cellKinds[fi]; ++m)
		{
			// The placement word holds the tile in bits 18..27, the x shift in 9..17, the y shift
			// in 0..8 (both 9-bit signed) and the flip in 28..30.
			int placement = s.extraIds[s.rowOffsets[fi] + m];
			int module = s.tileIds[placement >> 18 & 1023];
			int shx = placement >> 9 & 511;
			int shy = placement & 511;
			int flip = placement >> 28 & 7;
			// This sign-extends the 9-bit shifts: 0x1FF becomes -1 and 0x100 becomes -256.
			if ((shx & 0x100) != 0) shx |= 0xFFFFFE00;
			if ((shy & 0x100) != 0) shy |= 0xFFFFFE00;
			int frame = module & 0xFFFF;
			Sprite spr = s.findFrame(module >> 16 & 0xFFFF);
			if (reflect)
			{
				// The same mirror pairs as SpriteAnimation.drawFrame.
				flip = flip == 0 ? 4 : flip == 4 ? 0 : flip == 2 ? 5 : flip == 5 ? 2 : flip == 1 ? 6 : flip == 3 ? 7 : flip;
				// Mirroring moves the piece to the other side of the origin, less its size. Flips
				// 6 and 7 take getSrcY in place of getSrcX.
				shx = -shx - (flip == 6 || flip == 7 ? spr.getSrcY(frame) : spr.getSrcX(frame));
			}
			spr.draw(g, frame, posx + shx, posy + shy, 0x14, flip);
		}
	}
}
