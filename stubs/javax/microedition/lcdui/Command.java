// Stand-in for the J2ME/MIDP class javax.microedition.lcdui.Command, written on android.graphics for this project.
package javax.microedition.lcdui;

/** A MIDP command; it only keeps what it was made with (this layer shows no command menu). */
public class Command {
	private final String label;
	private final int commandType;
	private final int priority;

	/**
	 * An unknown commandType is kept here; MIDP throws IllegalArgumentException for it.
	 */
	public Command(String label, int commandType, int priority) {
		if (label == null)
			throw new NullPointerException();
		this.label = label;
		this.commandType = commandType;
		this.priority = priority;
	}
}
