/*
 * Thin wrapper around one AppController built in the constructor; each method forwards to a
 * differently named controller call and returns its result unchanged.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public final class Launcher {
   private AppController impl;

   public Launcher(MIDlet midlet, Display display, Displayable displayable, GameFacade facade, int first, int second, int third, int fourth, int fifth, int sixth, String text) {
      // All constructor arguments are passed through in order, with the fixed value 888888
      // inserted before the text and true after it.
      this.impl = new AppController(midlet, display, displayable, facade, first, second, third, fourth, fifth, sixth, 888888, text, true);
   }

   public final String getStatus() {
      return this.impl.getStatusText();
   }

   public final void setPosition(int x, int y) {
      this.impl.handleAction(x, y);
   }

   public final void setValues(int first, int second, int third) {
      this.impl.sendRequest(first, second, third);
   }

   public final void showMessage(int code, String text, int first, int second, String firstText, String secondText, String thirdText) {
      this.impl.connect(code, text, first, second, firstText, secondText, thirdText);
   }

   public final ListItem[] getMenus() {
      return this.impl.getItems();
   }
}
