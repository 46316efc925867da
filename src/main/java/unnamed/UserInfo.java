package unnamed;

/** A user record (struct 8 or 10) of the last answer, with the fields the platform sends. */
public final class UserInfo {
    /**
     * Unset strings stay null and unset numbers stay 0.
     */
    public String uid;
    public int age;
    public String dataKey;
    public String dataValue;
    public int level;
    public String nickName;
    public int score;
    public int sex;
}
