/*
 * Holds one learnable skill whose row in GameDataLoader's tables is skillId, so each level past
 * the first moves to the next row and every getter reads that row. tryLevelUp spends points from
 * objects[0].stats[11], resetLevel refunds the points spent past level 1 and steps the row back,
 * and disable steps back to the level-1 row and marks the skill unlearned.
 */
package unnamed;

import game.CGame;

/**
 * 技能数据类。
 */
public final class Skill {

    static {
        String[] messages = new String[] {"Add ability successfully.", "Lack of skill points!", "It is the highest level already!"};
        int[] masks = new int[]{32, 128, 2048, 8192};
    }

    /* ==================== 字段定义 ==================== */

    public int currentLevel;        // 当前等级
    /**
     * Sum of the costs paid for each level past 1, which resetLevel refunds.
     */
    public int pointsSpent;         // 已花费的点数
    public int maxLevel;            // 最大等级
    /**
     * Read once from column 8 of the skill's starting row; it is not updated when the row changes.
     */
    public int learningPoints;
    public boolean enabled;         // 是否已启用
    public int skillId;             // 技能数据表中的索引，随等级变化

    /** 技能冷却时间 */
    public int cooldown;

    /* ==================== 构造方法 ==================== */

    public Skill(int skillId) {
        // The default maximum level is 5.
        this(skillId, 5);
    }

    /**
     * 初始化技能对象。
     *
     * @param skillId 技能编号
     * @param maxLevel 最大等级
     */
    public Skill(int skillId, int maxLevel) {
        this.skillId = skillId;
        this.currentLevel = 0;
        this.enabled = false;
        this.pointsSpent = 0;
        this.maxLevel = maxLevel;
        this.learningPoints = GameDataLoader.levelRects[skillId][8];
        this.cooldown = 0;
    }

    /* ==================== 基本属性方法 ==================== */

    /**
     * 获取升级所需点数。
     */
    public final int getRequiredPoints() {
        // Read from the current row, so the cost changes as the level rises.
        return GameDataLoader.levelRects[this.skillId][6];
    }

    /**
     * 获取技能名称。
     */
    public final String getName() {
        return GameDataLoader.levelTexts[this.skillId][0];
    }

    /**
     * 获取技能描述。
     *
     * @param useCopy 未使用
     * @return 技能描述字符串
     */
    public final String getDescription(boolean useCopy) {
        return new StringBuffer().append(GameDataLoader.levelTexts[this.skillId][1]).toString();
    }

    /**
     * 获取技能图标ID。
     */
    public final short getIconId() {
        return GameDataLoader.levelRects[this.skillId][9];
    }

    /**
     * 禁用技能，并将技能索引退回到 1 级对应的位置。
     */
    public final void disable() {
        if (!this.enabled) {
            // Disabling a skill that is not enabled only prints a message.
            System.out.println("\u6280\u80fd\u5df2\u7ecf\u5c1a\u672a\u5f00\u542f,\u4e0d\u80fd\u5173\u95ed!");
            return;
        }
        // Steps back to the level-1 row: at level 3 with skillId 12 the id becomes 10; pointsSpent
        // is left as it is.
        this.skillId -= this.currentLevel - 1;
        this.currentLevel = 0;
        this.enabled = false;
        CGame.player.setState((byte)2);
    }

    /**
     * 设置技能冷却时间。
     * <p>玩家第 17 号标记开启且 CGame.forceCooldown 为假时冷却为 0。
     *
     * @param delay 冷却时间
     */
    public final void setDelay(int delay) {
        this.cooldown = CGame.player.blocks[17] && !CGame.forceCooldown ? 0 : delay;
        // A negative delay becomes 0.
        if (this.cooldown < 0) {
            this.cooldown = 0;
        }
    }

    /**
     * 尝试升级技能。
     *
     * @return true表示成功，false表示点数不足
     */
    public final boolean tryLevelUp() {
        boolean leveled = false;
        // The deduction and the amount added to pointsSpent both use the cost of the row before
        // skillId advances.
        if (CGame.objects[0].stats[11] >= getRequiredPoints()) {
            CGame.objects[0].stats[11] -= getRequiredPoints();
            this.currentLevel++;
            // Past level 1 the points count as spent, for resetLevel, and the skill moves to the next row.
            if (this.currentLevel > 1) {
                this.pointsSpent += getRequiredPoints();
                this.skillId++;
            }
            this.enabled = true;
            // objects[0] is set to state 2 after each successful level.
            CGame.objects[0].setState((byte)2);
            leveled = true;
        }
        return leveled;
    }

    /**
     * 获取技能效果数据。
     */
    public final short[] getEffects() {
        return GameDataLoader.levelSlotsC[this.skillId];
    }

    /**
     * 获取技能数据表第 0 列的值。
     */
    public final int getGroup() {
        return GameDataLoader.levelRects[this.skillId][0];
    }

    /**
     * 获取技能描述的新字符串。
     */
    public final String getDescriptionCopy() {
        return new StringBuffer().append(this.getDescription(false)).toString();
    }

    /**
     * 启用技能。
     * <p>注意：此方法仅标记为已学习，具体效果需另外处理。
     */
    public final void enable() {
        if (this.enabled) {
            System.out.println("\u6280\u80fd\u5df2\u7ecf\u5f00\u542f\u8fc7\u4e86,\u8bf7\u4e0d\u8981\u91cd\u590d\u5f00\u542f!");
            return;
        }
        // Raises the level without spending points or moving skillId.
        ++this.currentLevel;
        this.enabled = true;
    }

    /**
     * 返还已花费的点数并将等级重置为 1。
     * <p>常用在技能重置功能中。
     *
     * @return true表示执行了返还操作
     */
    public final boolean resetLevel() {
        boolean reset = false;
        // Nothing changes at level 1, nor at level 0, where the skill is not learned.
        if (this.currentLevel > 1) {
            // Example: at level 3 with pointsSpent 30, stats[11] gains 30, skillId drops by 2 and
            // the level becomes 1.
            CGame.objects[0].stats[11] += this.pointsSpent;
            this.pointsSpent = 0;
            this.skillId -= this.currentLevel - 1;
            this.currentLevel = 1;
            CGame.player.setState((byte)2);
            reset = true;
        }
        return reset;
    }

    /**
     * 获取施放技能消耗的MP（技能数据表第 7 列）。
     */
    public final short getMpCost() {
        return GameDataLoader.levelRects[this.skillId][7];
    }
}
