/*
 * Draws a sprite at fixed left and top with its current action and frameCounter; an action of -1
 * passes true as drawSprite's rotate argument.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SpriteItem extends BaseSprite
{
	public int left;
	public int top;
	
	public SpriteItem(SceneData loader) { super(loader); }
	
	public SpriteItem(SceneData loader, int x, int y, int frame)
	{
		super(loader);
		this.left = x;
		this.top = y;
		setAction(frame);
	}
	
	public final void paint(Graphics g)
	{
		boolean rotate = action == -1;
		drawSprite(g, action, frameCounter, left, top, rotate, null);
	}
}
