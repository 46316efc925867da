package unnamed;

/** Marks a contact record (struct 7) of the last answer; the client keeps none of its values. */
public final class ContactInfo {
}
