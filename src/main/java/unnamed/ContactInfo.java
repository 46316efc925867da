package unnamed;

/** A contact record (struct 7) of the last answer, with the fields the platform sends. */
public final class ContactInfo {
    /**
     * Plain holder: a field that is never set stays null or 0.
     */
    public String uid;
    public int age;
    public String dataKey;
    public String dataValue;
    public int honor;
    public int level;
    public int lost;
    public String nickName;
    public int score;
    public int sex;
    public int status;
    public int win;
}
