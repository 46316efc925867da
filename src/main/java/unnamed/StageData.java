package unnamed;

/**
 * Per-wave settings of the stage being replayed by a wave Timer.
 */
public final class StageData
{
  /**
   * Called after the stage has been reloaded for the next wave: each wave already cleared adds
   * one to the level and to the drop chances of the enemies the stage creates (Timer.levelBonus).
   */
  public static final void load(int stage)
  {
    // Assigns rather than adds, so loading again for the same wave leaves the bonus unchanged.
    Timer.levelBonus = (short)Timer.waveIndex;
  }
}
