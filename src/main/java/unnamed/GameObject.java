/*
 * Base for scene actors; the attrs array holds most per-object state (0 class id, 2 status bits, 3
 * state, 4 group, 6 animation, 7 action, 8 and 9 position, 15 direction, 16 facing). setAttributes
 * installs that array, registers the actor with CGame and calls onInit, so it must come before any
 * call that reads attrs. Each tick updateState dispatches on the state to overridable hooks,
 * runScript plays keyframe scripts, and tryMove moves with tile and actor collision. Animation
 * queries go through CGame.animations[attrs[6]] with the frame cursor in offset. Several static
 * switches are shared by all instances and flipped by toggleOption.
 */
package unnamed;

import game.CGame;

import javax.microedition.lcdui.Graphics;

public abstract class GameObject
{
  public static boolean enabled;
  public static boolean paused;
  public static boolean invincible;
  public int effectId;
  /**
   * Candidate position computed by the last tryMove call; stepToTarget reads it afterwards to
   * catch an overshoot of the target.
   */
  public short posX;
  public short posY;
  /**
   * Counts tryMove calls that returned false during the current walk.
   */
  public int stuckCount;
  public byte[] data;
  public short[] attrs;
  public short[] stats;
  public byte[][] hitData;
  public byte[][] clipData;
  public int scriptIndex;
  public int frameIndex;
  public boolean active;
  public int pendingState;
  public short lastState;
  public int prevState;
  public short subState;
  public short spareA;
  public short spareB;
  /**
   * Collision rectangle (left, top, right, bottom) compared between actors; blockedByActor leaves
   * it shifted by each step it accepts.
   */
  public short[] bounds;
  /**
   * Reused buffer returned by getAreaRect, so each call overwrites the array an earlier call
   * returned.
   */
  public short[] boxCache;
  public short[] tint;
  /**
   * Animation cursor: [0] is the frame within the current action, [1] the tick within that frame.
   */
  public short[] offset;
  public short targetX;
  public short targetY;
  /**
   * Direction that stepToTarget sets when a walk ends.
   */
  public short homeState;
  /**
   * Copied into attrs[16] by syncFacing.
   */
  public short facing;
  /**
   * Copied into attrs[15] by syncFlip.
   */
  public short flip;
  public boolean removed;
  public static byte walkerCount;
  public static final byte[] SPECIAL_TYPES = { 2, 3, 4, 7, 8, 9, 15 };
  // The default box (left, top, right, bottom) of objects whose frames carry no box data.
  public static final byte[] defaultValues = { -10, -10, 4, 4 };
  public static boolean ready = true;
  public static boolean fastMode = false;
  public static boolean soundOn = false;
  public static boolean musicOn = false;
  public static boolean vibrate = false;
  public static boolean showHints = false;
  public static boolean debugView = false;

  /**
   * attrs, stats and the remaining arrays are not created here; attrs arrives through
   * setAttributes. An effectId of -1 means no effect for paintEffect.
   */
  public GameObject()
  {
    this.offset = new short[2];
    this.bounds = new short[4];
    this.effectId = -1;
    this.boxCache = new short[4];
    this.homeState = 0;
  }

  /**
   * tryMove uses this when moving a PlayerCharacter. A null actor list means nothing blocks, and
   * actors that are not EnemyUnit are skipped.
   */
  public final boolean isBlockedByEnemy(int x, int y)
  {
    if (CGame.sceneActors != null)
    {
      for (int i = 0; i < CGame.sceneActors.size(); i++)
      {
        GameObject actor = (GameObject)CGame.sceneActors.elementAt(i);
        if (!(actor instanceof EnemyUnit)) {
          continue;
        }
        if (((EnemyUnit)actor).blocksPlayerAt(x, y))
          return true;
      }
    }
    return false;
  }

  public final boolean isWaiting()
  {
    return (hasStatus(256)) || (hasStatus(512));
  }

  /**
   * A waiting object (status 256 or 512) is asleep: attacks and target scans pass it by.
   */
  public final boolean isAwake()
  {
    return !isWaiting();
  }

  /**
   * Plays the keyframe script picked by scriptIndex in the current scene against CGame.scriptTime.
   * The loop moves frameIndex back or forward until a keyframe time equals scriptTime or the
   * current and next keyframes bracket it; an exact match applies that keyframe, and both cases
   * then go on to interpolate the position. A flag bit ends the script by setting scriptIndex to
   * -1, after which the caller must not run it again.
   */
  public final void runScript()
  {
    // each keyframe is 9 bytes: time (2), action, goto index, x (2), y (2), flags
    byte[] scriptData = CGame.scripts[CGame.sceneIndex][scriptIndex];
    int frameCount = scriptData.length / 9;
    int curBase;
    while (true)
    {
      curBase = frameIndex * 9;
      byte clipFlag = scriptData[curBase + 8];
      // Script time holds for 3 ticks, so gating on frameCounter % 3 runs the keyframe's effects
      // once per script-time unit.
      if (CGame.scriptTime == CGame.readShort(scriptData[curBase + 0], scriptData[curBase + 0 + 1]))
      {
        if (CGame.frameCounter % 3 == 0)
        {
          if (!(this instanceof EntryTrigger))
          {
            // Neither bit 2 nor bit 4 turns status 16 on; otherwise 16 goes off and bit 4 also
            // clears status 8. Bit 1 then picks direction and facing 0, its absence picks 1.
            // EntryTrigger objects skip all of this.
            if (((clipFlag & 0x2) != 2) && ((clipFlag & 0x4) != 4))
              addFlag(16);
            else
            {
              clearFlag(16);
              if ((clipFlag & 0x4) == 4)
                clearFlag(8);
            }
            if ((clipFlag & 0x1) == 1)
            {
              flip = 0;
              syncFlip();
              facing = 0;
              syncFacing();
              refresh();
            }
            else
            {
              flip = 1;
              syncFlip();
              facing = 1;
              syncFacing();
              refresh();
            }
          }
          // Bit 8 ends the script before this keyframe's action or position is applied.
          if ((clipFlag & 0x8) == 8)
          {
            scriptIndex = -1;
            return;
          }
          short actionID = (short)(scriptData[(curBase + 2)] & 0xFF);
          attrs[8] = CGame.readShort(scriptData[(curBase + 4)], scriptData[(curBase + 4 + 1)]);
          attrs[9] = CGame.readShort(scriptData[(curBase + 6)], scriptData[(curBase + 6 + 1)]);
          byte gotoByte = scriptData[(curBase + 3)];
          boolean hasGoTo = gotoByte >= 0;
          // For class kind 1 the goto byte is published to CGame.gotoIndex, with any negative byte
          // stored as -1.
          if (CGame.classKinds[attrs[0]] == 1)
          {
            if (hasGoTo)
              CGame.gotoIndex = gotoByte;
            else
              CGame.gotoIndex = -1;
          }
          setFrameIndex(actionID);
        }
        break;
      }
      // Stop searching once script time is past the last keyframe, or lies strictly between the
      // current keyframe and the next.
      if ((CGame.scriptTime > CGame.readShort(scriptData[(scriptData.length - 9 + 0)], scriptData[(scriptData.length - 9 + 0 + 1)])) ||
              ((CGame.scriptTime > CGame.readShort(scriptData[(curBase + 0)], scriptData[(curBase + 0 + 1)])) &&
              (CGame.scriptTime < CGame.readShort(scriptData[(curBase + 9 + 0)], scriptData[(curBase + 9 + 0 + 1)]))))
        break;
      // Before the current keyframe, step back; running off the start means no keyframe is reached
      // yet, so status 16 is cleared and the cursor parked at 0.
      if (CGame.scriptTime < CGame.readShort(scriptData[(curBase + 0)], scriptData[(curBase + 0 + 1)]))
      {
        frameIndex -= 1;
        if (frameIndex < 0)
        {
          clearFlag(16);
          frameIndex = 0;
          return;
        }
        continue;
      }
      // At or past the next keyframe, step forward and test again.
      if (CGame.scriptTime >= CGame.readShort(scriptData[(curBase + 9 + 0)], scriptData[(curBase + 9 + 0 + 1)]))
        frameIndex += 1;
    }
    // The last keyframe has no successor, so it is not interpolated; an exact match on an earlier
    // keyframe is.
    if (frameIndex < frameCount - 1)
    {
      short preX = CGame.readShort(scriptData[(curBase + 4)], scriptData[(curBase + 4 + 1)]);
      short preY = CGame.readShort(scriptData[(curBase + 6)], scriptData[(curBase + 6 + 1)]);
      short nextX = CGame.readShort(scriptData[(curBase + 4 + 9)], scriptData[(curBase + 4 + 9 + 1)]);
      short nextY = CGame.readShort(scriptData[(curBase + 6 + 9)], scriptData[(curBase + 6 + 9 + 1)]);
      // Script time advances one unit every 3 ticks, so the keyframe gap is scaled by 3. With
      // keyframes at times 10 and 14, span is 12; at frameCounter 33 the timer is 33 - 30 = 3, and x
      // from 100 to 140 gives 100 + 40 * 3 / 12 = 110.
      int span = (CGame.readShort(scriptData[(curBase + 9 + 0)], scriptData[(curBase + 9 + 0 + 1)]) - CGame.readShort(scriptData[(curBase + 0)], scriptData[(curBase + 0 + 1)])) * 3;
      int timer = CGame.frameCounter - CGame.readShort(scriptData[(curBase + 0)], scriptData[(curBase + 0 + 1)]) * 3;
      attrs[8] = (short)(preX + (nextX - preX) * timer / span);
      attrs[9] = (short)(preY + timer * (nextY - preY) / span);
    }
  }

  /**
   * Steps along attrs[15] by a speed taken from the current frame's flags; zero speed skips the
   * move. tryMove reads the speed from stats[1], so it is swapped in for the call and the old
   * value restored. When paused is set the speed is negated, so the step goes the other way.
   */
  public final void moveForward()
  {
    short spd = (short)getFrameFlags();
    if (spd == 0) {
      return;
    }
    short originalMoveSpd = stats[1];
    if (paused)
      stats[1] = (short)-spd;
    else
      stats[1] = spd;

    tryMove(attrs[15], 0, 0);
    stats[1] = originalMoveSpd;
  }

  /**
   * Rows match when y values differ by at most 14: y 100 and 114 match, 100 and 115 do not. For an
   * EnemyUnit its landY is used in place of its y.
   */
  public final boolean isSameRow(GameObject other) {
    boolean result = true;
    if ((other instanceof EnemyUnit)) {
      if (Math.abs(((EnemyUnit)other).landY - attrs[9]) > 14)
        result = false;
    }
    else if (Math.abs(other.attrs[9] - attrs[9]) > 14)
      result = false;

    return result;
  }

  /**
   * Reads the current frame's priority value and passes it to toggleOption unless this is a
   * PlayerCharacter while ready is false and the value is not 15, so a call can flip the global
   * switches. The result is true only at tick 0 of a frame whose value is 1 to 7.
   */
  public final boolean checkActionReady()
  {
    boolean result = true;
    int actionID = CGame.animations[(attrs[6])].getPriority(attrs[7], offset[0]);
    if ((this instanceof PlayerCharacter) && (!ready) && (actionID != 15))
    {
      if ((offset[1] != 0) || (actionID <= 0) || (actionID >= 8))
        result = false;
    }
    else
    {
      toggleOption(actionID);
      if ((offset[1] != 0) || (actionID <= 0) || (actionID >= 8))
        result = false;
    }
    return result;
  }

  public final int getElapsedTime()
  {
    return CGame.animations[attrs[6]].getElapsedBefore((int)attrs[7], offset);
  }

  /**
   * These accessors read per-action or per-frame values from the animation in attrs[6] without a
   * null check, so that animation must be loaded.
   */
  public final int getActionDx()
  {
    return CGame.animations[(attrs[6])].getOffsetX(attrs[7]); }

  public final int getActionWidth() {
    return CGame.animations[(attrs[6])].getWidth(attrs[7]); }

  public final int getFrameFlags() {
    return CGame.animations[attrs[6]].getFlags(attrs[7], offset[0]);
  }

  public final int getTotalDuration()
  {
    return CGame.animations[(attrs[6])].getTotalDuration(attrs[7]);
  }

  public final int getActionHeight() {
    return CGame.animations[(attrs[6])].getHeight(attrs[7]); }

  public final int getActionDy() {
    return CGame.animations[attrs[6]].getOffsetY(attrs[7]);
  }

  public int getHitLevel()
  {
    return CGame.animations[(attrs[6])].getBlendMode(attrs[7], offset[0]);
  }

  public final int getTickSkip() {
    return CGame.animations[(attrs[6])].getAlpha(attrs[7], offset[0]);
  }

  /**
   * True only at tick 0 of a frame the animation marks, so a caller polling each tick sees it once
   * per frame.
   */
  public final boolean isOnKeyFrame() {
    boolean keyFrame = CGame.animations[(attrs[6])].hasFrame(attrs[7], offset[0]);
    return (offset[1] == 0) && keyFrame;
  }

  /**
   * Takes box type 1 of the current frame and moves it to world position. It is mirrored about x =
   * 0 (left and right negated and swapped, so -10..4 becomes -4..10) when both sides are 0, when
   * attrs has no facing slot, or when facing is 0.
   */
  public final short[] getBodyBox()
  {
    short[] box = CGame.animations[attrs[6]].getColorData((byte)1, attrs[7], offset[0]);
    if (((box[0] == 0) && (box[0] == box[2])) || (attrs.length <= 16) || (attrs[16] == 0))
    {
      short left = box[0];
      box[0] = (short)-box[2];
      box[2] = (short)-left;
    }
    GameUtils.offsetRect(box, attrs[8], attrs[9]);
    return box;
  }

  /**
   * Box type 2, mirrored like getBodyBox when facing is 0 and the box is not zero on both sides;
   * attrs[16] is read unconditionally, so attrs needs more than 16 slots.
   */
  public final short[] getStrikeBox()
  {
    short[] box = CGame.animations[attrs[6]].getColorData((byte)2, attrs[7], offset[0]);
    if (((box[0] != 0) || (box[0] != box[2])) && (attrs[16] == 0))
    {
      short left = box[0];
      box[0] = (short)-box[2];
      box[2] = (short)-left;
    }
    GameUtils.offsetRect(box, attrs[8], attrs[9]);
    return box;
  }

  /**
   * Turns on both statuses that runScript's flag bits turn off: 16 and 8.
   */
  public final void activate()
  {
    addFlag(16);
    addFlag(8);
  }

  public final void deactivate()
  {
    clearFlag(16);
    clearFlag(8);
  }

  public final void addFlag(int key)
  {
    attrs[2] |= key;
  }

  public final boolean hasStatus(int key) {
    return (attrs[2] & key) != 0;
  }

  public final void clearFlag(int key) {
    // key ^ 0xFFFFFFFF is the complement of key, so only the bits of key are cleared.
    attrs[2] &= (short)(key ^ 0xFFFFFFFF);
  }

  public final short flipBit(short dec) {
    return dec == 0 ? (short)1 : (short)0;
  }

  public final short isZero(short dec) {
    return dec == 0 ? (short)1 : (short)0;
  }

  public final short isOne(short dec) {
    return dec != 1 ? (short)0 : (short)1;
  }

  public final short isGreater(int value, int other) {
    return value > other ? (short)1 : (short)0;
  }

  /**
   * Codes 1, 5 and 7 are the +x moves in tryMove and give 1; every other code, listed or not,
   * gives 0.
   */
  public final short isRightward(short dec) {
    int flag = 0;
    switch (dec)
    {
    case 5:
    case 7:
    case 1:
      flag = 1;
      break;
    case 2:
    case 3:
    case 4:
    case 6:
    }

    return (short)flag;
  }

  /**
   * Direction code toward other, from the position difference other minus this.
   */
  public final short directionTo(GameObject other)
  {
    return directionOf(other.attrs[8] - attrs[8], other.attrs[9] - attrs[9]);
  }

  public static final short directionOf(int x, int y) {
    int angle = GameUtils.angleBetween(x, y);
    return (short)angleToDirection(angle);
  }

  /**
   * Angles 32 to 96 give 3, above 96 up to 160 give 0, above 160 and below 224 give 2, and
   * everything else gives 1.
   */
  private static final byte angleToDirection(int angle)
  {
    if ((32 <= angle) && (angle <= 96))
      return 3;
    if ((96 < angle) && (angle <= 160))
      return 0;
    if ((160 < angle) && (angle < 224)) {
      return 2;
    }
    return 1;
  }

  public static final boolean bitSet(int value, int bit) {
    return (value & bit) != 0;
  }

  /**
   * Flags come from CGame.classFlags by class id. Here bit 1 stops animation advance, bit 2 joins
   * actor collision, and bit 4 paints with the tint.
   */
  public final boolean hasClassFlag(int classFlag) {
    return bitSet(CGame.classFlags[attrs[0]], classFlag);
  }

  /**
   * Tests a step of i along x (flag true) or y (flag false) against other colliding actors;
   * objects without class flag 2 are never blocked. The bounds are shifted first, then compared
   * with the player and with CGame.objects from the last index down to 1, so index 0 is not
   * checked. Any overlap with an actor having status 16 and class flag 2 shifts the bounds back; a
   * free step leaves them shifted by i.
   */
  private boolean blockedByActor(boolean flag, int i)
  {
    boolean blocked = false;
    if (hasClassFlag(2))
    {
      shift(!flag ? 0 : i, !flag ? i : 0);
      if ((CGame.player != null) && (CGame.player != this) && (CGame.player.hasStatus(16)) && (CGame.player.hasClassFlag(2)) && GameUtils.rectsIntersect(bounds, CGame.player.bounds))
        blocked = true;
      if (!blocked)
        for (int j = CGame.objects.length; --j > 0; )
        {
          GameObject curActor = CGame.objects[j];
          if ((curActor == null) || (curActor == this) || (!curActor.hasStatus(16)) || (!curActor.hasClassFlag(2)))
            continue;
          if (GameUtils.rectsIntersect(bounds, curActor.bounds))
            blocked = true;
          if (blocked)
            break;
        }
      if (blocked)
        shift(!flag ? 0 : -i, !flag ? -i : 0);
    }

    return blocked;
  }

  /**
   * CGame.checkDespawn decides removal; the result is true only if that call set removed. Skipped
   * when attrs[5] is below 0, the object is already removed, or CodePrompt is initialized.
   */
  public final boolean tryDespawn()
  {
    if ((attrs[5] > -1) && (!removed) && (!CodePrompt.initialized))
    {
      CGame.checkDespawn(this);
      if (removed)
        return true;
    }
    return false;
  }

  /**
   * Facing becomes 0 when the target's x is smaller, else 1, so equal x gives 1. A 15-slot attrs
   * has no facing slot and is left alone.
   */
  public final void faceTarget(GameObject gameobject)
  {
    if (attrs.length != 15)
    {
      if (gameobject.attrs[8] - attrs[8] < 0)
        attrs[16] = 0;
      else
        attrs[16] = 1;
      refresh();
    }
  }

  /**
   * The outgoing state goes into both prevState and lastState before attrs[3] is replaced.
   * subState restarts at 0 except for Timer objects, which keep theirs.
   */
  public void setState(short state)
  {
    pendingState = state;
    prevState = attrs[3];
    lastState = attrs[3];
    attrs[3] = state;
    if (!(this instanceof Timer))
      subState = 0;
    refresh();
  }

  /**
   * State 100 makes updateState call stepToTarget each tick until the walk ends, then arrivalDir
   * becomes the direction. With walker true the object also gets status 2048.
   */
  public final void walkTo(int x, int y, int arrivalDir, boolean walker) {
    targetX = (short)x;
    targetY = (short)y;
    homeState = (short)arrivalDir;
    stuckCount = 0;
    setState((short)100);

    if (walker) {
      addFlag(2048);
      walkerCount = (byte)(walkerCount + 1);
    }
  }

  /**
   * Moves the collision rectangle only; attrs[8] and attrs[9] are untouched.
   */
  public final void shift(int dx, int dy)
  {
    bounds[0] += dx;
    bounds[1] += dy;
    bounds[2] += dx;
    bounds[3] += dy;
  }

  /**
   * States 1, 2, 5, 6, 8 and 100 reach a hook; 0, 3, 4, 7 and any other value do nothing here. The
   * base version always returns false.
   */
  public boolean updateState()
  {
    switch (attrs[3])
    {
    case 1:
      onIdle();
      break;
    case 2:
      onMoveStart();
      break;
    case 100:
      stepToTarget();
      break;
    case 5:
      onWait();
      break;
    case 6:
      this.onDeath();
      break;
    case 7:
      break;
    case 8:
      this.onHit();
      break;
    case 3:
    case 4:
    case 0:
    }

    return false;
  }

  public void onIdle()
  {
  }

  public void onMoveStart()
  {
  }

  public void onHit(){
    
  }

  public void onWait()
  {
  }

  public void onDeath()
  {
  }

  public abstract void onInit();

  /**
   * Draws a bar 44 wide and 6 tall centred on the object's screen x, its centre a body-box height
   * plus 20 above y, as three nested rectangles and a fill of width curVal * 40 / maxVal, so 30 of
   * 60 fills 20 of 40 pixels. Nothing is drawn in game state 9 or when curVal is 0 or less; maxVal
   * must not be 0. The clip is reset to 400 by 240 afterwards.
   */
  public final void paintHealthBar(Graphics screen, int curVal, int maxVal)
  {
    if ((CGame.gameState == 9) || (curVal <= 0))
      return;

    short[] bounds = getBodyBox();

    int left = attrs[8] - CGame.cameraX;
    int top = attrs[9] - CGame.cameraY - (bounds[3] - bounds[1]) - 20;

    screen.setColor(4863554);
    screen.fillRect(left - 22, top - 3, 44, 6);

    screen.setColor(16768117);
    screen.fillRect(left - 21, top - 2, 42, 4);

    screen.setColor(4863554);
    screen.fillRect(left - 20, top - 1, 40, 2);

    screen.setColor(16711680);
    screen.fillRect(left - 20, top - 1, curVal * 40 / maxVal, 2);

    screen.setClip(0, 0, 400, 240);
  }

  public void stepToTarget()
  {
    // The heading toward the target only sets facing: target to the left gives 0, to the right 1,
    // and with equal x below gives 3 and above gives 2. The step itself follows attrs[15].
    short towardDir = 1;
    int distX = attrs[8] - targetX;
    if (distX > 0)
      towardDir = 0;
    else if (distX == 0)
    {
      distX = attrs[9] - targetY;
      if (distX < 0)
        towardDir = 3;
      else if (distX > 0)
        towardDir = 2;
    }
    facing = isRightward(towardDir);
    syncFacing();

    if (!tryMove(attrs[15], 0, 0))
      stuckCount += 1;
    // An overshoot along the step's axis snaps to the target: at x 100 going left at speed 6
    // toward 96, the candidate 94 is replaced by 96.
    switch (attrs[15]) {
    case 0:
      if (posX < targetX)
        attrs[8] = targetX;
      break;
    case 1:
      if (posX > targetX)
        attrs[8] = targetX;
      break;
    case 2:
      if (posY < targetY)
        attrs[9] = targetY;
      break;
    case 3:
      if (posY > targetY)
        attrs[9] = targetY;
      break;
    }

    // Gives up after 4 failed moves; walkTo resets stuckCount.
    if ((stuckCount >= 4) || ((attrs[8] == targetX) && (attrs[9] == targetY)))
    {
      setState((short)0);
      setDirection(homeState);

      facing = isRightward(homeState);
      syncFacing();

      // walkerCount counts walkers sent with flag 2048: walkTo adds one and arrival removes it.
      if (hasStatus(2048))
      {
        clearFlag(2048);
        walkerCount = (byte)(walkerCount - 1);
      }
    }
  }

  public final void syncFlip() {
    attrs[15] = flip;
  }

  public void syncFacing() {
    if (attrs.length != 15) {
      attrs[16] = facing;
    }
  }

  public void setPosition(short x, short y)
  {
    attrs[8] = x;
    attrs[9] = y;
  }

  /**
   * Returns false only when both axes end blocked. Each axis is tested with the other at its old
   * value, so a diagonal into a wall still moves along the free axis. A blocked one-axis step
   * returns true, because the untouched axis counts as free.
   */
  public final boolean tryMove(int direction, int dx, int dy)
  {
    short startX = attrs[8];
    short startY = attrs[9];
    posX = startX;
    posY = startY;
    // The object's own tile on layer 1 is set to -1 for the checks and put back at the end.
    int mapAt = CGame.map.getTileAt((byte)1, startX, startY);
    CGame.map.setTileAt((byte)1, startX, startY, (byte)-1);
    // direction -1 moves by dx and dy. Otherwise it is a direction code moved by stats[1]: 0 -x, 1
    // +x, 2 -y, 3 +y, 4 -x -y, 5 +x -y, 6 -x +y, 7 +x +y. A step on an axis is skipped if it would
    // reach 0 or the map edge, and codes outside 0..7 move nothing.
    if (direction != -1) {
      short moveSpd = stats[1];
      // An EnemyUnit in state 15 is forced to move in the player's direction.
      if ((this instanceof EnemyUnit) && (attrs[3] == 15) && (direction != CGame.player.attrs[15])) {
        direction = CGame.player.attrs[15];
      }
      switch (direction) {
      case 0:
        if (posX > moveSpd)
          posX -= moveSpd;
        break;
      case 1:
        if (posX < CGame.map.mapWidth - moveSpd)
          posX += moveSpd;
        break;
      case 2:
        if (posY > moveSpd)
          posY -= moveSpd;
        break;
      case 3:
        if (posY < CGame.map.mapHeight - moveSpd)
          posY += moveSpd;
        break;
      case 4:
        if (posY > moveSpd)
          posY -= moveSpd;
        if (posX > moveSpd)
          posX -= moveSpd;
        break;
      case 5:
        if (posY > moveSpd)
          posY -= moveSpd;
        if (posX < CGame.map.mapWidth - moveSpd)
          posX += moveSpd;
        break;
      case 6:
        if (posY < CGame.map.mapHeight - moveSpd)
          posY += moveSpd;
        if (posX > moveSpd)
          posX -= moveSpd;
        break;
      case 7:
        if (posY < CGame.map.mapHeight - moveSpd)
          posY += moveSpd;
        if (posX < CGame.map.mapWidth - moveSpd)
          posX += moveSpd;
        break;
      }
    } else {
      // Free moves stay inside the map: a result at or past an edge is set 8 from that edge, so x
      // -3 becomes 8.
      posX = (short)(posX + dx);
      posY = (short)(posY + dy);
      if (posX <= 0)
        posX = 8;
      else if (posX >= CGame.map.mapWidth)
        posX =  (short)(CGame.map.mapWidth - 8);
      if (posY <= 0)
        posY = 8;
      else if (posY >= CGame.map.mapHeight)
        posY =  (short)(CGame.map.mapHeight - 8);
    }
    // blockedX and blockedY are true when that axis is blocked.
    boolean blockedX = false;
    boolean blockedY = false;
    int targetID = attrs[4];
    // Outside group 100 both axes are tested against tiles and, when the tile is free, against
    // actors; a player also tests enemies. In group 100 an EnemyUnit tests x only, an Enemy tests
    // both but a blocked y also blocks x, and other classes are not tested.
    if (targetID != 100) {
      if (posX != attrs[8]) {
        if (this instanceof PlayerCharacter) {
          if (CGame.map.isBlockedTile(posX, attrs[9]) || isBlockedByEnemy(posX, attrs[9]))
            blockedX = true;
        } else
          blockedX = CGame.map.isBlockedTile(posX, attrs[9]);
        if (!blockedX)
          blockedX = blockedByActor(true, posX - attrs[8]);
      }
      if (posY != attrs[9]) {
        if (this instanceof PlayerCharacter) {
          if (CGame.map.isBlockedTile(attrs[8], posY) || isBlockedByEnemy(attrs[8], posY))
            blockedY = true;
        } else
          blockedY = CGame.map.isBlockedTile(attrs[8], posY);
        if (!blockedY)
          blockedY = blockedByActor(false, posY - attrs[9]);
      } else {
        blockedY = false;
      }
    } else if ((this instanceof EnemyUnit)) {
      if (posX != attrs[8]) {
        blockedX = CGame.map.isBlockedTile(posX, attrs[9]);
        if (!blockedX) {
          blockedX = blockedByActor(true, posX - attrs[8]);
        }
      }
      // Inside the map and off a special tile, an EnemyUnit in state 15, or airborne above its
      // landY, ignores the x block.
      if ((posX <= CGame.map.mapWidth - 10) && (posX >= 0) && (!CGame.map.isSpecialTile(posX, attrs[9]))) {
        EnemyUnit enemy = (EnemyUnit)this;
        if (attrs[3] == 15)
          blockedX = false;
        else if (enemy.airborne && enemy.attrs[9] < enemy.landY)
          blockedX = false;
      }
    } else if ((this instanceof Enemy)) {
      if (posX != attrs[8]) {
        blockedX = CGame.map.isBlockedTile(posX, attrs[9]);
        if (!blockedX) {
          blockedX = blockedByActor(true, posX - attrs[8]);
        }
      }
      if (posY != attrs[9]) {
        blockedY = CGame.map.isBlockedTile(attrs[8], posY);
        if (blockedY)
          blockedX = true;
      }
    }
    // A player whose candidate point lies outside CGame.worldBounds is blocked on both axes, so
    // tryMove returns false.
    if ((this instanceof PlayerCharacter) && (!GameUtils.pointInRect(posX, posY, CGame.worldBounds))) {
      blockedX = true;
      blockedY = true;
    }

    // x is committed first, and the y commit reads the possibly updated x.
    if (!blockedX)
      setPosition(posX, attrs[9]);
    if (!blockedY) {
      setPosition(attrs[8], posY);
    }
    CGame.map.setTileAt((byte)1, startX, startY, (byte)mapAt);
    return ((blockedX ? 1 : 0) & (blockedY ? 1 : 0)) == 0;
  }

  public void addHealth(int amount) {
    stats[2] += amount;
    clampStats();
  }

  public final void addMana(int amount) {
    stats[4] += amount;
    clampStats();
  }

  /**
   * Health stats[2] stays in 0..stats[3] and mana stats[4] in 0..stats[5]; adding -50 to 30 health
   * gives 0.
   */
  public final void clampStats() {
    if (stats[2] < 0)
      stats[2] = 0;
    else if (stats[2] > stats[3]) {
      stats[2] = stats[3];
    }
    if (stats[4] < 0)
      stats[4] = 0;
    else if (stats[4] > stats[5])
      stats[4] = stats[5];
  }

  /**
   * The base version returns true without changing any stats; subclasses override it.
   */
  public boolean takeHit(GameObject hitter, int damage)
  {
    return true;
  }

  public void onAttacked(int damage)
  {
  }

  /**
   * Jumps to the last tick of the action's last frame; the animation must be loaded. With loop
   * true it sets status 4096, which the next setFrameIndex clears.
   */
  public final void advanceAnim(boolean loop)
  {
    SpriteAnimation anim = getAnimation2();
    int frameCount = anim.getFrameCount(attrs[7]);
    setOffset((short)(frameCount - 1), (short)(anim.getDuration(attrs[7], frameCount - 1) - 1));
    if (loop)
      addFlag(4096);
  }

  /**
   * Skipped for class flag 1, a negative animation or action, or an animation slot that is empty.
   */
  public final void updateAnimFrame()
  {
    if (hasClassFlag(1))
      return;
    short curAnim = attrs[6];
    short curAction = attrs[7];
    if ((curAnim < 0) || (curAction < 0))
      return;
    SpriteAnimation curAnimIns = CGame.animations[curAnim];

    if (curAnimIns == null)
      return;
    curAnimIns.advance(curAction, offset);
  }

  /**
   * Switches action and restarts at frame 0, tick 0, dropping status 4096.
   */
  public final void setFrameIndex(short actionID)
  {
    if (hasStatus(4096)) {
      clearFlag(4096);
    }
    attrs[7] = actionID;
    offset[1] = 0;
    offset[0] = 0;
  }

  public final void setEffect(int effectID) {
    if (effectId != effectID)
      effectId = effectID;
  }

  /**
   * The effect is drawn on each paint until CGame.drawEffect returns true, which clears it.
   */
  public final void paintEffect(Graphics screen, int x, int y)
  {
    if (effectId != -1) {
      if (CGame.drawEffect(screen, (byte)0, effectId, x, y, false)) {
        setEffect(-1);
      }

    }

  }

  public final boolean isStationary()
  {
    return (offset[0] == 0) && (offset[1] == 0);
  }

  /**
   * Classes with flag 4 paint through paintState with the tint array, others through drawFrame.
   * The mirror argument is true unless a facing slot exists and is nonzero. Status 8192 suppresses
   * the effect drawn 50 pixels above the anchor.
   */
  public void paint(Graphics screen, int x, int y)
  {
    SpriteAnimation animInstance = getAnimation2();
    if (animInstance == null)
      return;

    if (hasClassFlag(4))
      animInstance.paintState(screen, attrs[7], offset, x, y, !((attrs.length > 16) && (attrs[16] != 0)), tint);
    else {
      animInstance.drawFrame(screen, attrs[7], offset[0], x, y, !((attrs.length > 16) && (attrs[16] != 0)));
    }
    if (!hasStatus(8192))
      paintEffect(screen, x, y - 50);
  }

  /**
   * The array is stored, not copied, so the caller and this object share it; registerActor and
   * onInit run once it is in place.
   */
  public void setAttributes(short[] newAttrs)
  {
    this.attrs = newAttrs;

    CGame.registerActor(this);

    onInit();
  }

  /**
   * Returns null for a negative attrs[6] silently, and for an empty animation slot after printing
   * the actor and class ids.
   */
  public final SpriteAnimation getAnimation2()
  {
    SpriteAnimation result = null;
    short animId = attrs[6];
    if (animId >= 0)
    {
      SpriteAnimation anim = CGame.animations[animId];
      if (anim == null)
        System.out.println(new StringBuffer()
                .append(">>ERROR\uff1a\u52a8\u753b\u8d44\u6e90\u6ca1\u6709\u8f7d\u5165 =null!! getAnimation(): Cant paint! maybe you don't set \"Pack Anim?\" to \"No\"!! Or you dont select this animation into this scene! Or has error in load animation\n\tactorID=")
                .append(attrs[1]).append("\n\tclassID=").append(attrs[0]).toString());
      else
        result = anim;
    }
    return result;
  }

  public abstract byte[][] getFrameData();

  public abstract void refresh();

  public abstract boolean isAlive();

  public abstract boolean isBlocking();

  /**
   * Objects whose attrs has exactly 15 slots are skipped; refresh runs after the change.
   */
  public void setDirection(short direction)
  {
    if (attrs.length != 15) {
      attrs[15/*direction*/] = direction;
      refresh();
    }
  }

  public final void setOffset(short dirOffset, short frameOffset)
  {
    offset[0] = dirOffset;
    offset[1] = frameOffset;
  }

  public final void setGroup(short groupCode)
  {
    attrs[4] = groupCode;
  }

  /**
   * Copies attrs[10] to attrs[13] into boxCache; copy the result before another call if it must be
   * kept.
   */
  public final short[] getAreaRect()
  {
    boxCache[0] = attrs[10];
    boxCache[1] = attrs[11];
    boxCache[2] = attrs[12];
    boxCache[3] = attrs[13];
    return boxCache;
  }

  public final short getAttackStat()
  {
    return stats[6];
  }

  /**
   * 0 and 1 swap, 2 and 3 swap; any other code gives -1.
   */
  public static final byte opposite(int direction)
  {
    int oppositeDir = -1;
    switch (direction) {
    case 0:
      oppositeDir = 1;
      break;
    case 1:
      oppositeDir = 0;
      break;
    case 2:
      oppositeDir = 3;
      break;
    case 3:
      oppositeDir = 2;
    }

    return (byte)oppositeDir;
  }

  /**
   * Codes 2, 12, 13, 14 and 16 flip one switch each; 8 calls CGame.shake(2, 400); 9 flips fastMode
   * and sets CGame.frameMillis to 150 when on and 50 when off; 10 and 11 flip soundOn and musicOn
   * unless CGame.optionsLocked; 15 calls resetOptions; other codes do nothing.
   */
  public static final void toggleOption(int optionCode)
  {
    switch (optionCode)
    {
    case 15:
      resetOptions();
      break;
    case 2:
      paused = !paused;
      break;
    case 16:
      invincible = !invincible;
      break;
    case 12:
      vibrate = !vibrate;
      break;
    case 8:
      CGame.shake(2, 400);
      break;
    case 9:
      fastMode = !fastMode;
      if (fastMode)
        CGame.frameMillis = 150L;
      else
        CGame.frameMillis = 50L;
      break;
    case 10:
      if (!CGame.optionsLocked)
        soundOn = !soundOn;
      break;
    case 11:
      if (!CGame.optionsLocked)
      musicOn = !musicOn;
      break;
    case 14:
      debugView = !debugView;
      break;
    case 13:
      showHints = !showHints;
      break;
    }
  }

  /**
   * Sets ready back to true and every other option switch to false; enabled and walkerCount are
   * left as they are.
   */
  public static final void resetOptions()
  {
    ready = true;
    // frameMillis goes back to 50 only if fastMode had changed it.
    if (fastMode) {
      CGame.frameMillis = 50L;
    }
    fastMode = false;
    soundOn = false;
    musicOn = false;
    vibrate = false;
    showHints = false;
    debugView = false;
    paused = false;

    invincible = false;
  }
}
