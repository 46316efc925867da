/*
 * Holds static constants shared by the UI: MIDP fonts that are created once when the class loads,
 * and tables of skill text. skillCodes holds short codes. Each skillDescriptions entry joins a
 * skill name, an open-condition list of code-and-count items and an effect text, with '&' between
 * the pieces; some effect texts, such as 'HP+1&MP+1', contain an '&' of their own.
 */
package unnamed;

import javax.microedition.lcdui.Font;

//技能表类
public final class SkillTable {
    // 字库（字体）
    public static final Font boldSmallFont = Font.getFont(0, 1, 8); // FACE_SYSTEM = 0, STYLE_BOLD = 1, SIZE_SMALL = 8

    static {
        // Static initialisers run in source order, so this request for the plain small system font
        // happens after boldSmallFont is created and before boldFont.
        Font.getFont(0, 0, 8);
    }

    /**
     * Size 0 is SIZE_MEDIUM in MIDP, so this is the medium bold system font.
     */
    public static final Font boldFont = Font.getFont(0, 1, 0);
    /**
     * Face 64 is FACE_PROPORTIONAL and size 16 is SIZE_LARGE in MIDP, which gives a large bold
     * proportional font.
     */
    public static final Font monoLargeFont = Font.getFont(64, 1, 16);
    /**
     * Pixels from the top of boldSmallFont down to its baseline. This must stay below
     * boldSmallFont, because static fields are initialised top to bottom.
     */
    private static final int baseline = boldSmallFont.getBaselinePosition();

	//技能名
	public static final String[] skillCodes = {
		"JX", "ZHH", "JX", "ZSL", "BH", "RG", "QC", "JM"
	};
	
	//技能描述
	public static final String[] skillDescriptions = {
		"Skill-XZH" + "&" + "Open Condition：" +
		"&" + "JMx2" +
		"&" + "Effect：" + "&" + "When character's blood less then half,the pills will be used automaticly to replenish life. ",
		
		"Skill-AY" + "&" + "Open Condition：" +
		"&" + "JXx1" + "&" + "JMx1" +
		"&" + "Effect: HP+1&MP+1 for 1 second. ",
		
		"Skill-YL" + "&" + "Open Condition：" +
		"&" + "QCx3" + "&" + "Effect：" + "&" + "Attack Power+15%.",
		
		"Skill-HW" + "&" + "Open Condition：" +
		"&" + "QCx5" + "&" + "Effect：" + "&" + "Crit Rate+10%",
		
		"Skill-XZ" + "&" + "Open Condition：" +
		"&" + "ZSLx2" + "&" + "Effect：" + "&" + "Move+2 points.",
		
		"Skill-JD" + "&" + "Open Condition：" +
		"&" + "RGx2" + "&" + "Effect：" + "&" + "HP+100.",
		
		"Skill-YR" + "&" + "Open Condition：" + "&" + "RGx4" + "&" + "ZSLx2" +
		"&" + "Effect：" + "&" + "2 times of HP.",
		
		"Skill-NS" + "&" + "Open Condition：" +
		"&" + "JXx1" + "&" + "ZHx1" + "&" + "JXx1" + "&" + "ZSLx1" + "&" + "BHx1" + "&" + "RGx1" + "&" + "QCx1" + "&" + "JMx1" +
		"&" + "Effect：HP+10&MP+10 for 1 second. ",
		
		"Skill-DQ" + "&" + "Open Condition：" +
		"&" + "JMx2" + "&" + "RGx2" + "&" + "BHx2" +
        "&" + "Effect：" + "&" + "When character's life less then 20%,100 points extra hurt for attack enemies. ",
		
		"Skill-XR" + "&" + "Open Condition：" +
		"&" + "JXx2" + "&" + "Effect：" + "&" + "Enemies' dodge rate reduce 3%.",
		
		"Skill-XX" + "&" + "Open Condition：" +
		"&" + "JXx5" + "&" + "ZHx2" + "&" + "Effect：" + "&" + "15% of the attack power will change into character's HP. ",
		
		"Skill-NJ" + "&" + "Open Condition：" +
		"&" + "JXx3" + "&" + "QCx2" + "&" + "BHx1" + "&" + "Effect：" + "&" + "5% rate to knock out enemies and make it swoon for 5s.",
		
		"Skill-LJ" + "&" + "Open Condition：" +
		"&" + "BHx4" + "&" + "JXx3" + "&" + "Effect：" + "&" + "When pick up and reward money,it will be 1.5 times as usual.",
		
		"Skill-KW" + "&" + "Open Condition：" +
		"&" + "JXx1" + "&" + "ZHx1" + "&" + "ZSLx2" + "&" + "JMx1" + "&" + "Effect：" + "&" + "Attack power will be 1 time more as usual.",
		
		"Skill-TL" + "&" + "Open Condition：" + "&" + "JXx3" + "&" + "RGx3" +
		"&" + "Effect：" + "&" + "Two times of the usual experience value.",
		
		"Skill-XB" + "&" + "Open Condition：" + "&" + "QCx2" + "&" + "JXx1" +
		"&" + "Effect：" + "&" + "2% rate to make enemies bleed for 10s when the character attack them.",
		
		"Skill-MM" + "&" + "Open Condition：" + "&" + "QCx1" + "&" + "RGx1" + "&" + "ZSLx1" + "&" + "ZHx1" + "&" + "BHx1" +
		"&" + "Effect：" + "&" + "Must use crit when attack the bleeding enemies.",
		
		"Skill-WL" + "&" + "Open Condition：" + "&" + "ZHx4" + "&" + "JXx3" + 
		"&" + "JMx2" + "&" + "BHx2" + "&" + "Effect：" + "&" + "Unique Skill can be used non-stoped,but can't get money!",
	};
}
