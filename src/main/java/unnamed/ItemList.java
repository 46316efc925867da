/*
 * Holds a name and a Vector of items kept in the order addItem appends them.
 */
package unnamed;

import java.util.Vector;

public final class ItemList {
   public String name;
   public Vector items = new Vector(10);

   public ItemList(XmlParser parser) {
   }

   public final void addItem(Item item) {
      this.items.addElement(item);
   }
}
