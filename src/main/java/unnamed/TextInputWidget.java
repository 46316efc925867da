/*
 * A Widget that keeps the typed text (rawText) apart from the drawn text (displayText). When
 * editorMode is 0, a TextInputField handles keys and draws the caret, and keyPressed and
 * paintEditor copy its text back through setText; with any other mode there is no editor. render
 * draws one of three looks (focused and selected, focused, or unfocused) and right-aligns text
 * that is too wide inside a clip.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A single-line text box. Type 65536 shows a mask in place of the text and returns the MD5
 * digest of the text in hex.
 */
public final class TextInputWidget extends Widget {

	/**
	 * The width of 'a' in BaseCanvas.font, reset by every constructor and kept free at the right
	 * edge.
	 */
	private static int charWidth;

	private String displayText;
	private String rawText;

	public boolean selected;
	public int editorMode;
	public int maxChars;
	public int type;
	/**
	 * The pixel width of displayText from the last setText; paintEditor puts the caret just past
	 * it.
	 */
	private int textWidth;

	private TextInputField editor;

	public String valueName;

	public String keyName;

	/**
	 * The digest is taken over getBytes() in the platform's default encoding.
	 */
	public final String getText() {
		String s = rawText;
		if (type == 65536)
			s = Base64Util.digestHex(s.getBytes());
		return s;
	}

	public final void setText(String txt) {
		rawText = txt;
		if (type != 65536) {
			displayText = rawText;
			textWidth = BaseCanvas.font.stringWidth(displayText);
			return;
		}
		// In mask mode the mask only grows while it fits. Once it reaches width - 6, displayText
		// keeps its last mask until the text is shorter than it.
		if (textWidth < width - 6 || txt.length() < displayText.length()) {
			displayText = TextUtil.makeStars(txt.length());
			textWidth = BaseCanvas.font.stringWidth(displayText);
		}
	}

	public final void setKeys(String str, String str1) {
		keyName = str;
		valueName = str1;
	}

	@Override
	public final void render(Graphics g) {
		drawX = posX;
		drawY = posY + Widget.cursorY;
		if (value == MainCanvas.selected) {
			if (selected) {
				g.setColor(16777215);
				g.fillRect(drawX, drawY, width, height);
				g.setColor(Widget.colorPureBlue);
				g.drawRect(drawX, drawY, width - 1, height - 1);
				g.setColor(0x28ffa);
				g.drawRect(drawX + 1, drawY + 1, width - 3, height - 3);
				g.setColor(Widget.colorShadow);
			} else {
				g.setColor(Widget.colorAccent);
				g.fillRect(drawX, drawY, width, height);
				g.setColor(Widget.colorPureBlue);
				g.drawRect(drawX, drawY, width - 1, height - 1);
				g.setColor(0x28ffa);
				g.drawRect(drawX + 1, drawY + 1, width - 3, height - 3);
				g.setColor(Widget.colorShadow);
			}
		} else {
			g.setColor(Widget.colorPanel);
			g.fillRect(drawX, drawY, width, height);
			g.setColor(Widget.colorBlue);
			g.drawRect(drawX, drawY, width - 1, height - 1);
			g.setColor(Widget.colorWhite);
		}
		// Text narrower than width - 6 - charWidth is drawn from the left with anchor 20
		// (TOP|LEFT). Otherwise anchor 24 (TOP|RIGHT) ends it at that limit, and the clip cuts off
		// the start. With width 100 and charWidth 6, the limit is 88. Masked text always takes the
		// left path.
		if (displayText.length() > 0)
			if (type == 65536
					|| BaseCanvas.font.stringWidth(displayText) < width - 6
							- charWidth)
				g.drawString(displayText, drawX + 3, drawY + 3, 20);
			else {
				g.setClip(drawX + 2, drawY, width - 4, height);
				g.drawString(displayText, (drawX + width - 6) - charWidth,
						drawY + 3, 24);
				g.setClip(0, 0, BaseCanvas.screenWidth,
						BaseCanvas.screenHeight);
			}
	}

	public final boolean isEditing() {
		// Returns false when there is no editor, that is, when editorMode is not 0.
		return editorMode == 0 ? editor.symbolMode : false;
	}

	public final void keyPressed(int keyCode, int gameAction) {
		if (editorMode == 0 && selected) {
			editor.keyPressed(keyCode, gameAction);
			setText(editor.text);
		}
	}

	public final void paintEditor(Graphics g) {
		editor.tick();
		// Needs editorMode 0, because editor is null otherwise. The caret goes after the text, or
		// at the right-aligned end once the text reaches the limit.
		if (BaseCanvas.font.stringWidth(displayText) < width - 6 - charWidth)
			editor.drawCaret(g, drawX + textWidth + 3, drawY + 3, width);
		else
			editor
					.drawCaret(g, (drawX + width - 6) - charWidth, drawY + 3,
							width);
		editor.drawSymbolPanel(g);
		// A pendingTimer of 1 copies the editor's text back, as keyPressed does after each key.
		if (editor.pendingTimer == 1)
			setText(editor.text);
	}

	public TextInputWidget(int elementIndex, int index, int value, int type, int maxChars,
			int editorMode, AppController layer) {
		super((byte) 1, elementIndex, index, true, value);
		this.type = 0;
		this.editorMode = editorMode;
		this.maxChars = maxChars;
		selected = false;
		displayText = "";
		rawText = "";
		charWidth = BaseCanvas.font.charWidth('a');
		textWidth = 0;
		this.type = type;
		if (editorMode == 0)
			editor = new TextInputField(type, maxChars, layer);
	}

}
