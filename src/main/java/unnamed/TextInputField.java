/*
 * Implements multi-tap keypad text entry for a MIDP canvas, plus a grid panel for picking
 * punctuation. keyPressed routes each key by inputMode: it opens or drives the symbol panel, or it
 * passes the key to handleKey, which cycles a pending character through a keypad row and starts
 * pendingTimer. The owner must call tick regularly; when the timer runs down, the pending
 * character is appended to text, and any other key or panel action commits it earlier through
 * appendCurrent. drawCaret only reads this state, and drawSymbolPanel also sets the grid size that
 * the panel's arrow keys step by.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

//文本输入字段类
public final class TextInputField {
    /**
     * Holds committed characters only; a letter that is still cycling lives in keyIndex and
     * cycleIndex and is drawn by drawCaret until it is committed.
     */
    public String text = "";
    public boolean symbolMode = false;
    /**
     * Linear position in symbols; drawSymbolPanel places it at row symbolIndex / columnCount and
     * column symbolIndex % columnCount.
     */
    private int symbolIndex = 0;
    /**
     * Column 0 is compared with the key code, which works because KEY_NUM0 to KEY_NUM9 equal the
     * character codes of '0' to '9'. Reads go through charAt, which adds one, so cycleIndex 0 is
     * the digit and 1 is the first letter.
     */
    private char keyMap[][] = {
        // 第一列：主键；第二列：主键数字，第三列开始：主键循环输入所对应的所有字符；
        {'0', '0', '+', '-', '=', '_', '*', '/', '\\', '|', ',', '.', '?', ':', ';', '\'', '"', '<', '>', '[', ']', '{', '}', '`'}, 
        {'1', '1', ' ', '#', '~', '!', '@', '#', '$', '%', '^', '&', '*', '(', ')'}, 
        {'2', '2', 'a', 'b', 'c'},
        {'3', '3', 'd', 'e', 'f'}, 
        {'4', '4', 'g', 'h', 'i'}, 
        {'5', '5', 'j', 'k', 'l'}, 
        {'6', '6', 'm', 'n', 'o'}, 
        {'7', '7', 'p', 'q', 'r', 's'}, 
        {'8', '8', 't', 'u', 'v'}, 
        {'9', '9', 'w', 'x', 'y', 'z'}
    };
    // 符号库
    private char[] symbols = {' ', '#', '~', '!', '@', '#', '$', '%', '^', '&', '*', '(', ')', '+', '-', '=', '_', '*', '/', '\\', '|', ',', '.', '?', ':', ';', '\'', '"', '<', '>', '[', ']', '{', '}', '`'};
    // 光标标记
    private int keyIndex; // 所处主键位置
    /**
     * Ranges from 0 to row length minus 2; on row '2' it cycles 1, 2, 3, 0, which gives a, b, c,
     * 2.
     */
    private int cycleIndex; // 主键循环输入计数
    /**
     * Above 1 a character is pending, 1 means tick has just committed it, and 0 means idle; tick
     * lowers it by one per call.
     */
    public int pendingTimer; // 计时器
    // “符号”面板上选择按键的标签
    private String selectLabel = "选择";
    private String cancelLabel = "取消";
    // 其他
    private int inputMode; // 输入模式
    private int caseMode; // 大小写模式(0为数字输入，1为小写输入，2为大写输入)
    /**
     * Caps text.length() for keypad input; handleKey checks it before adding a character.
     */
    private int maxLength = 12;
    /**
     * Set only by drawSymbolPanel, so the UP and DOWN panel keys step by the column count of the
     * latest paint.
     */
    private int columnCount;
    private int rowCount;
    /**
     * Only its width and height are read, to size and place the symbol panel.
     */
    private AppController canvas; // 父控制器（提供屏幕宽高）

    public TextInputField(int mode, int maxChars, AppController parent) {
        canvas = parent;
        inputMode = mode;
        maxLength = maxChars;
        // Mode 65536 then behaves exactly like mode 0.
        if (inputMode == 65536) { // 模式65536按模式0处理
            inputMode = 0;
        }
        // Other modes keep caseMode 0 and cannot change it, because the '#' toggle in handleKey
        // needs mode 0, so they type digits only.
        if (inputMode == 0) { // 数字+小写+大写
            caseMode = 1; // 初始模式为小写输入
        }
    }

    // 返回此时光标所处的字符（如指向a则返回a）
    private char currentChar() {
        int code = charAt(keyIndex, cycleIndex);

        // Upper case affects letters only: 'b' (98) becomes 98 - 97 + 65 = 66, which is 'B'.
        // caseMode is read when the letter is committed, so pressing '#' while a letter is pending
        // changes the case of that letter.
        if (caseMode == 2 && code >= 97 && code <= 122) { // 若是大写输入模式且当前有效字母是小写字母
            code -= 97;
            code += 65;
        }

        return (char) code;
    }

    // 指定位置的字符
    private char charAt(int keyIndex, int cycleIndex) {
        return keyMap[keyIndex][cycleIndex + 1];
    }

    // 将当前字符添加入字符串
    private void appendCurrent() {
        // At 1 the character has already been committed by tick.
        if (pendingTimer > 1) {
            text += currentChar();
        }
    }

    // 处理输入
    private boolean handleKey(int keyCode, int keyPressState) {
        // switch mode (切换模式)
        if (keyCode == Canvas.KEY_POUND && inputMode == 0) {
            // Cycles 0, 1, 2, 0 (digits, lower, upper) and leaves any pending letter uncommitted.
            ++caseMode;
            if (caseMode > 2) {
                caseMode = 0;
            }
            return true;
        }
        // backspace (删除)：左方向键（数字键4除外）或删除键码
        if ((keyPressState == Canvas.LEFT && keyCode != Canvas.KEY_NUM4) || keyCode == -8 || keyCode == -12 || keyCode == -12345) {
            // Removes committed text only; a pending letter stays and tick still commits it. Key 4
            // is excluded from the LEFT test so that it keeps typing g, h, i on handsets that
            // report it as the LEFT game action.
            int i = text.length();
            if (i > 0) {
                // remove the last character
                text = text.substring(0, i - 1);
            }
            return true;
        }
        // looking for corresponding character
        int keyIndex = -1;
        for (int i = 0; i < keyMap.length; i++) {
            if (keyMap[i][0] == keyCode) {
                keyIndex = i;
                break;
            }
        }
        // 若无有效按键事件
        if (keyIndex < 0) {
        	// 若当前刚好处于计数状态
            appendCurrent();
            // An unknown key commits any pending letter and then returns false, so keyPressed
            // reports the key as unhandled.
            pendingTimer = 0;
            return false;
        }
        // valid key event (有效输入)
        if (text.length() >= maxLength) // 若已输入字符已达最大字符长度，下面的事无需做啦
            return true; // 所以这里必须提前return！
        switch (this.caseMode) {
            case 0: // 数字
                // Digit mode uses column 1 of the row, so each key inserts its own digit directly,
                // after a letter still pending from before the switch to digits.
                appendCurrent();
                pendingTimer = 0;
                // cycleIndex 0 reads column 1, the row's digit, for example '7' for the pqrs row.
                char character = charAt(keyIndex, 0);
                if (character >= '0' && character <= '9' && text.length() < maxLength) {
                    text = text + character; 
                }
                break;                    
            case 1:
            case 2: // 小写或大写
                if (pendingTimer > 1) { // 若已处于计数状态
                	 // 若主键与上一按键的主键相同
                    if (this.keyIndex == keyIndex) {
                    	// Taking the modulo by length - 1 wraps past the last letter to index 0,
                    	// the digit: on row '7' (length 6) the indexes run 1, 2, 3, 4, 0, giving
                    	// p, q, r, s, 7 and then p again. The timer restarts at 14 rather than 16.
                    	cycleIndex = (cycleIndex + 1) % (keyMap[this.keyIndex].length - 1);
                        pendingTimer = 14;
                        break;
                    }
                    // 若主键与上一按键的主键不同，则要退出上一主键的计时状态了
                    appendCurrent();
                    pendingTimer = 0;
                    if (text.length() >= maxLength) // 若已输入字符已达最大字符长度，下面的事无需做啦
                        return true; // 所以这里必须提前return！
                }     
                // A new key starts at the row's first letter with a timer of 16, so with no
                // further key it is committed after 15 ticks, when tick brings the timer to 1. For
                // example, pressing 2 then 3 quickly commits 'a' through appendCurrent and leaves
                // 'd' pending.
                pendingTimer = 16;
                this.keyIndex = keyIndex; // 当下的键值号
                cycleIndex = 1; // 当下光标指向的字符
                break;
        }
        return true;
    }

    public final void tick() {
        if (pendingTimer > 0) {
            --pendingTimer;
            // The character is committed at 1 rather than 0, and the timer stays at 1 for one
            // tick, so that the widget shows the new text; keys then find nothing pending.
            if (pendingTimer == 1) { // 计数将尽，先将当前已完成的字符添加入已输入字符串
                text += currentChar();
            }
        }
    }

    public final void drawSymbolPanel(Graphics g) { // 画符号面板
        if (symbolMode) {
	        // Cells are square, sized to the larger of the font height and a full-width CJK glyph,
	        // plus 2 pixels.
	        int cellSize = Math.max(g.getFont().getHeight() + 2, g.getFont().charWidth('国') + 2);
	        // One column is left spare for margins. For example, width 240 and cellSize 20 give 11
	        // columns, so the 35 symbols need (35 + 10) / 11 = 4 rows.
	        columnCount = canvas.width / cellSize - 1;
	        rowCount = (symbols.length + columnCount - 1) / columnCount;
	        // The extra row holds the title; in the example the panel is 100 pixels high, and
	        // panelX = (240 - 220) / 2 = 10 centres it.
	        int panelHeight = (rowCount + 1) * cellSize;
	        int panelX = ((canvas.width - columnCount * cellSize) / 2);
	        // The panel sits two cell heights above the bottom edge of the screen.
	        int panelY = canvas.height - panelHeight - cellSize * 2;
	        // 绘制框框
	        g.setColor(4473924);
	        g.fillRect(panelX, panelY, columnCount * cellSize, panelHeight);
	        g.setColor(8947848);
	        g.drawRect(panelX, panelY, columnCount * cellSize, panelHeight);
	        g.setColor(11184810);
	        // Highlights the selected cell, placed one row down to skip the title row.
	        g.fillRect(symbolIndex % columnCount * cellSize + panelX, panelY + cellSize + symbolIndex / columnCount * cellSize, cellSize, cellSize);
	        if (panelY < 0) {
	            panelY = 0;
	        }
	        g.setColor(16777215);
	        // Anchor 20 is TOP | LEFT.
	        g.drawString("选择符号：", panelX + 5, panelY + 1, 20);
	        // 绘制框框
	        panelY = panelY + cellSize;
	        g.setColor(8947848);
	        for (int y = 0; y <= rowCount; ++y) {
	            g.drawLine(panelX, panelY + y * cellSize, panelX + columnCount * cellSize, panelY + y * cellSize);
	        }
	        for (int x = 0; x <= columnCount; ++x) {
	            g.drawLine(panelX + x * cellSize, panelY, (panelX + x * cellSize), (panelY + rowCount * cellSize));
	        }
	        // 绘制字符
	        int textOffsetY = (cellSize - g.getFont().getHeight() + 1) / 2;
	        g.setColor(16777215);
	        for (int row = 0; row < rowCount; ++row) {
	            for (int col = 0; col < columnCount; ++col) {
	                // The last row may be only partly filled, so indexes past the end of symbols
	                // are skipped.
	                if (col + row * columnCount < symbols.length) {
	                    g.drawChar(symbols[col + row * columnCount], col * cellSize + panelX + cellSize / 2, row * cellSize + panelY + textOffsetY, 17);
	                }
	            }
	        }
        }
    }

    public final void drawCaret(Graphics g, int xCaret, int yCaret, int rightBound) { // 画光标
        String caseText; // 大小写的文本标签
        // 画闪烁着的光标 每1.5秒便闪烁一次！！！
        long now = System.currentTimeMillis();
        // The caret is drawn for the first 1000 ms of each 1500 ms cycle and hidden for the rest.
        long phase = now % 1500L;
        if (phase < 1000L) {
            g.setColor(1397123);
            g.drawLine(xCaret, yCaret, xCaret, g.getFont().getHeight() + yCaret - 3);
        }
        // A pending letter is not yet part of text, so it is drawn here on a blue box at the
        // caret; anchor 36 is BOTTOM | LEFT.
        if (pendingTimer > 0) { // 画有背景色的字符
            char character = currentChar();
            Font font = g.getFont();
            int charWidth = font.charWidth(character);
            int charHeight = font.getHeight() + 1;
            g.setColor(255);
            g.fillRect(xCaret, yCaret, charWidth, charHeight);
            g.setColor(16777215);
            g.drawChar(character, xCaret, charHeight + yCaret - 2, 36);
        }
        // Only mode 0 can switch case, so only mode 0 shows the 123, abc or ABC label.
        if (this.inputMode == 0) { // 画大小写 标签
            if (caseMode == 0) {
                caseText = "123";
            } else if (caseMode == 1) {
                caseText = "abc";
            } else if (caseMode == 2) {
                caseText = "ABC";
            } else {
                caseText = "abc";
            }
            // 画背景
            g.setColor(16777215);
            int labelWidth = g.getFont().stringWidth(caseText);
            // The label box is right-aligned against rightBound and placed one text line below
            // yCaret. For example, a label 18 pixels wide with rightBound 200 starts at x 180 and
            // is 22 pixels wide.
            int labelX = rightBound - labelWidth - 2;
            int labelY = g.getFont().getHeight() + yCaret - 1;
            int boxWidth = labelWidth + 4;
            int boxHeight = g.getFont().getHeight() + 2;
            g.fillRoundRect(labelX, labelY, boxWidth, boxHeight, 4, 4);
            g.setColor(0);
            g.drawRoundRect(labelX, labelY, boxWidth, boxHeight, 4, 4);
            // 画前景（文本）
            g.drawString(caseText, labelX + 2, labelY + 1, 20);
        }
    }

    public final boolean keyPressed(final int keyCode, final int keyPressState) {
        // Only modes 2 and 0 handle keys. Mode 2 goes straight to handleKey and never sees the
        // symbol panel, and any other mode returns false for every key.
        final boolean isT9Mode = inputMode == 2;
        final boolean isSymMode = inputMode == 0;
        if (isT9Mode) {
            if (handleKey(keyCode, keyPressState)) {
                return true;
            }
        } else if (isSymMode) { // support keyboard's symbol mode operation
            if (keyCode == Canvas.KEY_STAR) { // 触发进入（/退出）符号模式面板
                if (!symbolMode) { // before opening the symbol panel, commit the pending char
                    this.appendCurrent();
                    // Clearing the timer stops tick from appending the same letter again later,
                    // after the symbol.
                    this.pendingTimer = 0;
                    if (this.text.length() >= this.maxLength) // if the ending letter is already appended, stop next action(下面的事就无需做啦)
                        return true;
                }
                // Star also closes an open panel without inserting anything.
                this.symbolMode = !this.symbolMode; // set symbol mode switch
                return true;
            }
            // While the panel is open, a key whose keyPressState is none of the cases below
            // returns false and never reaches handleKey.
            if (this.symbolMode) { // operation in symbol input mode support（针对符号面板选择光标的操作）
                switch (keyPressState) {
                    case Canvas.UP: // move the symbolIndex by columnCount
                        this.symbolIndex -= this.columnCount;
                        // Wrapping up from the top row lands in the same column of the last row if
                        // that row reaches the column, and otherwise in the row above it. With 11
                        // columns and 35 symbols, index 1 goes to 1 + 33 = 34 and index 5 goes to
                        // 5 + 22 = 27.
                        if (this.symbolIndex < 0) {
                            // 计算所在列
                            int i = (this.symbolIndex + this.columnCount) % this.columnCount;
                            // 若尾行该列有字符
                            if (i < this.symbols.length % this.columnCount) {
                                this.symbolIndex = i + this.columnCount * (this.symbols.length / this.columnCount); // 移动到尾行同列
                            } else {
                                this.symbolIndex = i + this.columnCount * (this.symbols.length / this.columnCount - 1); // 移动到次尾行同列
                            }
                        }
                        return true;
                    case Canvas.DOWN:
                        // Moving down past the end returns to the top row in the same column: 27 +
                        // 11 = 38 is out of range, and 38 % 11 = 5.
                        this.symbolIndex += this.columnCount;
                        if (this.symbolIndex >= this.symbols.length) // 若超出符号库范围，则转到首行同列
                            this.symbolIndex %= this.columnCount;
                        return true;
                    case Canvas.LEFT:
                        this.symbolIndex--;
                        if (this.symbolIndex < 0) // 若超过了最头，则转到尾部
                            this.symbolIndex = this.symbols.length - 1;
                        return true;
                    case Canvas.RIGHT:
                        this.symbolIndex++;
                        if (this.symbolIndex >= this.symbols.length) // 若超过了尾部，则转到最头
                            this.symbolIndex = 0;
                        return true;
                    case Canvas.FIRE: // 选择
                        // string is set to selectLabel, so the branch below closes the panel and
                        // appends the highlighted symbol.
                        String string = selectLabel;
	                    if (symbolMode) {
                            if (string == selectLabel) {
                                symbolMode = false;
                                text += symbols[symbolIndex]; // 在文本中添加所选符号
                                return true;
                            } else if (string == cancelLabel) {
                                symbolMode = false;
                                return true;
                            }
	                    }
	                    return true;
	                default:
	                    return false;
	            }
            }
            // Outside the panel, keys go to the shared multi-tap handling.
            if (handleKey(keyCode, keyPressState)) {
                return true;
            }
        }
        return false;
    }
}
