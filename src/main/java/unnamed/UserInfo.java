package unnamed;

/** Marks a user record (struct 8 or 10) of the last answer; the client keeps none of its values. */
public final class UserInfo {
}
