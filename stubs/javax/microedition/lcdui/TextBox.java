// Stand-in for the J2ME/MIDP class javax.microedition.lcdui.TextBox, written on android.graphics for this project.
package javax.microedition.lcdui;

/** A MIDP text box that only holds its text; the host draws no editor for it. */
public class TextBox extends Displayable {
	private final String title;
	private final int maxSize;
	private final int constraints;
	private String text;

	public TextBox(String title, String text, int maxSize, int constraints) {
		if (maxSize <= 0)
			throw new IllegalArgumentException("maxSize " + maxSize);
		this.title = title;
		this.maxSize = maxSize;
		// Constraints are kept but never checked, unlike MIDP.
		this.constraints = constraints;
		setString(text);
	}

	public String getString() {
		return text;
	}

	/** A null text is the empty string; a text longer than maxSize is refused, as in MIDP. */
	public void setString(String text) {
		if (text == null)
			text = "";
		if (text.length() > maxSize)
			throw new IllegalArgumentException("text longer than " + maxSize);
		this.text = text;
	}
}
