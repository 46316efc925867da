/*
 * Draws one menu entry as an image, aligned inside its line of MainCanvas.lines, and marks it when
 * it carries a value.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuItemView extends Widget
{

    private int imageIndex;
    private int horizontalAlign;
    private int verticalAlign;

    public MenuItemView(int elementIndex, int index, boolean hasValue, int value)
    {
        super((byte)5, elementIndex, index, hasValue, value);
    }

    public final void setLayout(int imageIndex, int horizontalAlign, int verticalAlign)
    {
        this.imageIndex = imageIndex;
        this.horizontalAlign = horizontalAlign;
        this.verticalAlign = verticalAlign;
    }

    @Override
    public final void render(Graphics g)
    {
        Image drawImage;
        // imageIndex is 1-based into BaseCanvas.itemList; 0 or an index out of range falls back to
        // MainCanvas.defaultImage.
        if(imageIndex > 0 && imageIndex <= BaseCanvas.itemList.size())
        {
            drawImage = (Image)BaseCanvas.itemList.elementAt(imageIndex - 1);
        } else
        {
            drawImage = MainCanvas.defaultImage;
        }
        int x = posX;
        int y = posY;
        switch(horizontalAlign)
        {
        case 2: // '\002'
            // Subtraction binds before the shift, so this centres the entry: a screen width of 400
            // and a width of 100 give x = 150.
            x = BaseCanvas.screenWidth - width >> 1;
            break;

        case 3: // '\003'
            x = (BaseCanvas.screenWidth - width) - 5;
            break;
        }
        int boundY = height;
        // The line's height is the gap to the next line's start; the last line uses the widget's
        // own height.
        if(index < MainCanvas.lines.size - 1)
        boundY = MainCanvas.lines.get(index + 1) - MainCanvas.lines.get(index);
        switch(verticalAlign)
        {
        case 2: // '\002'
            // Centres the entry in the line: lines starting at 40 and 64 with a height of 10 add
            // (24 - 10) >> 1 = 7.
            y += boundY - height >> 1;
            break;

        case 3: // '\003'
            y = (y + boundY) - height;
            break;
        }
        x = x + 0;
        y = y + Widget.cursorY + 0;
        if(hasValue)
        {
            g.setColor(Widget.colorHighlight);
            // The selected entry gets a filled box one pixel larger on each side; other valued
            // entries get an underline one pixel below.
            if(value == MainCanvas.selected)
            {
                g.fillRect(x - 1, y - 1, width + 2, height + 2);
            } else
            {
                g.drawLine(x, y + height + 1, x + width, y + height + 1);
            }
        }
        if(drawImage != null)
        {
            // Anchor 20 is Graphics.TOP | Graphics.LEFT, so x, y is the image's top-left corner.
            g.drawImage(drawImage, x, y, 20);
            return;
        } else
        {
            g.drawRect(x, y, width, height);
            return;
        }
    }
}
