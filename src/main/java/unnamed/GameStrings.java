/*
 * Holds the game's English display text as public static String fields: stat labels, item-effect
 * descriptions, time units, exchange and task messages, and button captions. None of the fields is
 * final, so any code can reassign one at runtime and every later reader sees the new text. The
 * class declares no methods.
 */
package unnamed;

// UI and item-description text used by the game.
public final class GameStrings
{
	/**
	 * The only label here that ends with a space, so text appended directly after it stays apart;
	 * the other labels need a separator supplied by whatever joins them.
	 */
	public static String hpLabel = "HP ";
	public static String maxHpLabel = "Max HP";
	public static String mpLabel = "MP";
	public static String maxMpLabel = "Max MP";
	public static String attackPowerLabel = "Attack Power";
	public static String defensePowerLabel = "Defense Power";
	public static String critRateLabel = "Crit Rate";
	public static String moveSpeedLabel = "Move Speed";
	public static String treasureFallingRateLabel = "Treasure Falling Rate";
	public static String extraAttackPowerLabel = "Extra Attack Power";
	public static String extraDefensePowerLabel = "Extra Defense Power";
	public static String experienceLabel = "Experience";
	public static String experienceValueLabel = "Experience Value";
	public static String requirementLabel = "Requirment";
	public static String ampersand = "&";

	/**
	 * Several of these fragments end in a colon or a word with no trailing space, so whatever
	 * value follows must bring its own spacing.
	 */
	public static String allAbilitiesImprovedText = "All the abilities improved except the move speed.";
	public static String poisoningDescription = "Poisoning hurt the enemies constantly,probability of occurrence:";
	public static String lastTimeLabel = "Last Time:";
	public static String secondUnit = "Second";
	public static String minuteUnit = "Minute";
	public static String hourUnit = "Hour";
	public static String hurtPerSecondLabel = "Hurt for Each Second:";
	public static String explosionDescription = "Extra explosion effect can hurt people badly in a short time,probability of occurrence:";
	public static String causeLabel = "Cause";
	public static String pointsHurtSuffix = "points hurt.";
	public static String frostingDescription = "Extra frosting effect can frost enemies,probability of occurrence:";
	/**
	 * Holds the same text as lastTimeLabel but is a separate field, so reassigning one leaves the
	 * other unchanged.
	 */
	public static String frostingLastTimeLabel = "Last Time:";
	public static String meridianNote = "Practical effect will be influenced by meridian ability.";
	public static String treasureBoxDescription = "Open this treasure box can get the following goods randomly:";
	public static String attributeIncreaseDescription = "and also all the attribute abilities increased except the move speed.";
	public static String dashSeparator = "-";

	public static String exchangeSuccessMessage = "Exchange Successfully";
	public static String exchangeFailedMessage = "Exchange failed,lack of golden coins.";
	public static String taskIntroductionLabel = "Task Introduction:";
	public static String taskEncouragementLabel = "Task Encouragement:";

	/**
	 * Six button captions, from Start through Quit, in declaration order.
	 */
	public static String startButton = "Start";
	public static String continueButton = "Continue";
	public static String settingButton = "Setting";
	public static String helpButton = "Help";
	public static String aboutButton = "About";
	public static String quitButton = "Quit";
}
