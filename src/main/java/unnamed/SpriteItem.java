package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SpriteItem extends BaseSprite
{
	public int left;
	public int top;
	
	public SpriteItem(SpriteLoader loader) { super(loader); }
	
	public SpriteItem(SpriteLoader loader, int x, int y, int frame)
	{
		super(loader);
		this.left = x;
		this.top = y;
		setFrame(frame);
	}
	
	public final void paint(Graphics g)
	{
		// A frame of -1 is passed on as the rotate flag to drawSprite.
		boolean rotate = currentFrame == -1;
		drawSprite(g, spriteIndex, palette, left, top, rotate, null);
	}
}
