package unnamed;

/** A form field that a link or redirect adds to its request. */
public final class AddField {
    /**
     * Sent URL-encoded as name=value; a null value goes out as an empty value.
     */
    public String name;
    public String value;

    public AddField(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
