package unnamed;

import game.CGame;

import java.util.Vector;

/**
 * The player's pet. It keeps near its owner while following (state 1, walking in state 100 when
 * it falls behind), lends the owner part of its stats, can be hit by enemies and, with assistOn,
 * hits the enemies its attack frames reach. Pets are kept by uid in the owner's pets table and
 * saved with the record (attrs, stats, cleared).
 *
 * The class also holds the list of pickups dropped in the scene and not yet collected.
 */
public final class Battlefield extends GameObject
{
  // ChaserUnit and Dropper pickups dropped in the scene and not yet collected.
  public static Vector drops = new Vector();
  public static boolean hardMode;
  // The pet joins the fights of its owner.
  public static boolean assistOn;

  public int uid;
  public boolean following;
  // Per-pet flags kept with the record.
  public boolean[] cleared = new boolean[5];

  /**
   * A new level-1 pet; addPet gives it its uid (-1 until then).
   */
  public static final Battlefield create(int uid)
  {
    Battlefield pet = new Battlefield();
    pet.uid = uid;
    pet.attrs = new short[17];
    // No class data; attrs[5] -1: never despawned; its look is animation set 4 (0 standing, 1 walking).
    pet.attrs[5] = -1;
    pet.attrs[6] = 4;
    pet.onInit();
    return pet;
  }

  /**
   * stats: [0] level, [1] speed, [2]/[3] hp, [4]/[5] mp, [6] attack, [7] defence, [15] experience,
   * [17] element row (-1 none), [27] critical bonus lent at low owner hp, [32] experience bonus
   * percent, [33] status effect (-1 none), [34] its chance, [36] drain percent.
   */
  public final void onInit()
  {
    // Runs only once. Stats already set are kept.
    if (stats != null)
      return;
    stats = new short[40];
    stats[0] = 1;
    stats[1] = 4;
    stats[3] = stats[2] = 100;
    stats[5] = stats[4] = 50;
    stats[6] = 10;
    stats[7] = 5;
    stats[17] = -1;
    stats[33] = -1;
  }

  /**
   * Lends the owner a tenth of the pet's max hp, max mp, attack and defence (totalStats 1, 3, 4, 5).
   */
  public final void applyStatBonus(PlayerCharacter owner)
  {
    // Integer division: a max hp of 100 lends 10, and a max hp of 9 lends 0.
    owner.totalStats[1] += stats[3] / 10;
    owner.totalStats[3] += stats[5] / 10;
    owner.totalStats[4] += stats[6] / 10;
    owner.totalStats[5] += stats[7] / 10;
  }

  public final boolean isHidden()
  {
    return hasStatus(8192);
  }

  public final boolean updateState()
  {
    PlayerCharacter owner = CGame.player;
    // Does nothing and returns false while the pet does not follow, there is no player, or it is
    // out (8192, set when its hp runs out).
    if (!following || owner == null || hasStatus(8192))
      return false;
    // Any other state falls back to following once its animation is missing or stationary.
    if (attrs[3] != 1 && attrs[3] != 100 && (getAnimation2() == null || isStationary()))
      setState((short)1);
    if (attrs[3] == 1)
    {
      // Keeps 30 behind its owner on the owner's row; more than 40 away it walks back there.
      int x = owner.attrs[8] + (owner.attrs[16] == 0 ? 30 : -30);
      // For example, an owner at x 100 facing 0 puts the spot at x 130. The pet also walks when it
      // is more than 14 off the owner's row.
      if (Math.abs(x - attrs[8]) > 40 || Math.abs(owner.attrs[9] - attrs[9]) > 14)
        walkTo(x, owner.attrs[9], owner.attrs[15], false);
      else if (assistOn && getAnimation2() != null && isOnKeyFrame() && checkActionReady())
        hitEnemies();
    }
    if (attrs[3] == 100)
      // stepToTarget moves along attrs[15]: first along x to the target, then along y.
      attrs[15] = (short)(attrs[8] != targetX ? (attrs[8] > targetX ? 0 : 1) : (attrs[9] > targetY ? 2 : 3));
    return super.updateState();
  }

  private void hitEnemies()
  {
    for (int i = 0; i < CGame.sceneActors.size(); i++)
    {
      GameObject enemy = (GameObject)CGame.sceneActors.elementAt(i);
      if ((enemy instanceof EnemyUnit) && isSameRow(enemy) && enemy.isAwake() && enemy.isBlocking()
              && GameUtils.rectsIntersect(getStrikeBox(), enemy.getBodyBox()))
        enemy.takeHit(this, stats[6]);
    }
  }

  /**
   * Takes the hit less its defence, at least 1; at no hp the pet leaves the scene until its owner
   * places it again.
   */
  public final boolean takeHit(GameObject attacker, int damage)
  {
    if (!isBlocking())
      return false;
    // For example, a hit of 12 against defence 5 takes 7 hp, and a hit of 4 still takes 1.
    int dealt = damage - stats[7];
    addHealth(dealt > 0 ? -dealt : -1);
    if (stats[2] <= 0)
    {
      // With flag 8192 set, updateState and isBlocking treat the pet as gone.
      deactivate();
      addFlag(8192);
    }
    return true;
  }

  public final void refresh()
  {
    // Action 1 while walking, 0 otherwise.
    setFrameIndex((short)(attrs[3] == 100 ? 1 : 0));
  }

  public final byte[][] getFrameData()
  {
    return null;
  }

  // The player's target scans leave the pet out.
  public final boolean isAlive()
  {
    return false;
  }

  public final boolean isBlocking()
  {
    return following && hasStatus(16) && hasStatus(8) && !hasStatus(8192) && stats[2] > 0;
  }
}
