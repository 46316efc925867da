package unnamed;

/**
 * One record of the platform's feed (the game's ranking list): the player's id, nickname, score,
 * sex (1 female) and the profile text the game uploaded with its score.
 */
public final class ListItem {
    public String uid;
    public String name;
    public int score;
    /**
     * 1 means female, as the platform sends it.
     */
    public int gender;
    public String intro;
}
