package unnamed;

/** One attribute of a parsed TML element. */
public final class Item {
    public String name;
    public String value;

    /**
     * value starts null; execute leaves attributes with a null value out.
     */
    public Item(XmlParser parser, String name) {
        this.name = name;
    }
}
