// Stand-in for the J2ME/MIDP class javax.microedition.lcdui.Displayable, written on android.graphics for this project.
package javax.microedition.lcdui;

/** Something that Display.setCurrent can show: here a Canvas or a TextBox. */
public abstract class Displayable {
	Displayable() {
	}
}
