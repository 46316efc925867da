/*
 * Keeps the hashtable array passed to its constructor in a public field.
 */
package unnamed;

import java.util.Hashtable;

public final class TableHolder {
   public Hashtable[] tables = null;

   public TableHolder(MainCanvas mainCanvas, Hashtable[] tables, Config config) {
      this.tables = tables;
   }
}
