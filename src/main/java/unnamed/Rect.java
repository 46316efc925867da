/*
 * Holds a rectangle's position and size, each narrowed from int to short when constructed.
 */
package unnamed;

public final class Rect {
	public short x;
	public short y;
	public short width;
	public short height;

	public Rect(int x, int y, int width, int height) {
		this.x = (short) x;
		this.y = (short) y;
		this.width = (short) width;
		this.height = (short) height;
	}
}
