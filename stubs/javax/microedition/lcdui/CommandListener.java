// Stand-in for the J2ME/MIDP interface javax.microedition.lcdui.CommandListener, written on android.graphics for this project.
package javax.microedition.lcdui;

public interface CommandListener {
	void commandAction(Command c, Displayable d);
}
