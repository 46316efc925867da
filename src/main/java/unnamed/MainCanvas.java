package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The platform's page screen. It shows the connecting text while a request runs and builds each
 * page from the reply's elements: labels and buttons (links when they have an href), inputs,
 * images and rules, laid out in lines. Up and down move the focus, OK follows the focused link or
 * edits the focused input, and the back key returns to the game's screen.
 *
 * Screens (pageScreen): 0 offers to open the platform page the game asked for
 * (context.selection), 1 a page or the connecting screen, 2 the page after a pay result, 5 the
 * verification message.
 */
public final class MainCanvas extends BaseCanvas {
    // the value of the focused widget, -1 for none
    public static int selected = -1;
    // drawn for an img element without image data; none, so its frame shows
    public static Image defaultImage;
    // the y of each line of the page
    public static IntStack lines;
    // true while the screen shows pages: replies then build the page
    public boolean pageShown;
    public int pageScreen;
    // x where the next element goes on the current line, and the x a line may reach
    public int lineX;
    public int lineRight;
    public Config currentRequest;
    /**
     * The widgets of the page in placement order, which is also the order they are drawn.
     */
    public Vector items = new Vector();
    // the elements of the last reply; a widget's elementIndex is the index of its element
    private TableHolder page;
    private String title = "";
    private String status = "";
    private int lineY;
    /**
     * The height of the tallest widget on the current line.
     */
    private int lineMax;
    private int focusCount;
    private TextInputWidget editing;

    public MainCanvas(AppController context) {
        super(context);
        itemList = new Vector();
        lines = new IntStack(this);
    }

    public final void setMode(int mode) {
        // initLayout runs only on the first setMode.
        if (!initialized) {
            initLayout(false);
            initialized = true;
        }
        pageShown = true;
        setScreen(mode);
        // Screen 0 gets action set 7, and every other screen gets 6.
        setActions((byte) (mode == 0 ? 7 : 6), (byte) 4);
    }

    public final void setScreen(int screen) {
        pageScreen = screen;
    }

    /** Opens the platform page, or runs the platform request, with this action id. */
    public final void setAction(int action) {
        currentRequest = null;
        onReset();
        // The status is drawn only while the page has no widgets.
        showStatus("正在连接中...请稍后!");
        connection.sendRequest(action);
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void showStatus(String status) {
        this.status = status;
    }

    /** A message over the current page, with an OK key; nothing while no page shows. */
    public final void showMessage(int screen, String message) {
        if (pageShown) {
            setScreen(screen);
            showPopup(message, 0);
        }
    }

    /** Ends the screen's loop and frees its ramps (setMode builds them again). */
    public final void stop() {
        release();
        // itemList also holds the images loaded for img elements; the new Vector drops them.
        itemList = new Vector();
    }

    /** Leaves the platform screen without changing the current Displayable. */
    public final void closeMenu() {
        editing = null;
        pageShown = false;
        stop();
    }

    /** Leaves the platform screen for the game's screen. */
    public final void dismiss() {
        closeMenu();
        if (context.displayable != null) {
            context.display.setCurrent(context.displayable);
        }
    }

    public final void clearState() {
        currentRequest = null;
        page = null;
        onReset();
    }

    /** Empties the page. */
    public final void onReset() {
        items.removeAllElements();
        lines.clear();
        editing = null;
        focusCount = 0;
        // Focus numbers restart at 0 on the next page.
        selected = -1;
        Widget.cursorY = 0;
        status = "";
        lineY = topOffset + 4;
        lineMax = 0;
        lineX = 4;
        lineRight = screenWidth - 4;
        lines.push(lineY);
    }

    public final void setPage(Hashtable[] elements) {
        page = new TableHolder(this, elements, currentRequest);
    }

    public final void beginUpdate() {
        onReset();
        title = context.appTitle;
    }

    public final void endUpdate() {
        startLine();
        // The first focusable widget takes the focus; a page without one has no focus.
        selected = focusCount > 0 ? 0 : -1;
    }

    /** Starts a new line. */
    public final void startLine() {
        // An empty line still advances by lineHeight.
        lineY += Math.max(lineMax, lineHeight);
        lineMax = 0;
        lineX = 4;
        lines.push(lineY);
    }

    /**
     * Matched by identity. Returns -1 when the element is not in the current page, for example
     * before setPage.
     */
    private int elementOf(Hashtable element) {
        for (int i = 0; page != null && i < page.tables.length; i++) {
            if (page.tables[i] == element) {
                return i;
            }
        }
        return -1;
    }

    private int focus(boolean focusable) {
        // Focusable widgets are numbered 0, 1, 2 and so on in placement order. The others get -1,
        // which widget() never matches.
        return focusable ? focusCount++ : -1;
    }

    // Puts the widget at the end of the line, or on a new line when it does not fit.
    private void place(Widget widget, int width, int height) {
        // A widget that is first on its line stays there even when it is wider, so no line is left
        // empty.
        if (lineX + width > lineRight && lineX > 4) {
            startLine();
        }
        widget.setBounds(lineX, lineY, width, height);
        // index is the widget's line number in lines.
        widget.index = lines.size - 1;
        lineX += width + 4;
        lineMax = Math.max(lineMax, height);
        items.addElement(widget);
    }

    private Widget widget(int value) {
        for (int i = 0; value >= 0 && i < items.size(); i++) {
            Widget widget = (Widget) items.elementAt(i);
            if (widget.value == value) {
                return widget;
            }
        }
        return null;
    }

    /** a: text, a link when it has an href; color, style and size of its font. */
    public final void addLabel(Hashtable element) {
        String href = RequestManager.getString(element, "href");
        TextLabel label = new TextLabel(RequestManager.getString(element, "text"), elementOf(element), 0,
                href.length() > 0, focus(href.length() > 0));
        label.setTextStyle(RequestManager.getInt(element, "color", 0xFF000000),
                RequestManager.getInt(element, "style", 0), RequestManager.getInt(element, "size", 8));
        place(label, label.width, label.height);
    }

    /** input: name, value, format (TextField constraints, 65536 a password) and max length. */
    public final void addInput(Hashtable element) {
        TextInputWidget input = new TextInputWidget(elementOf(element), 0, focus(true),
                RequestManager.getInt(element, "format", 0), RequestManager.getInt(element, "max", 16), 0, context);
        input.setKeys(RequestManager.getString(element, "name"), RequestManager.getString(element, "title"));
        place(input, screenWidth >> 1, font.getHeight() + 6);
        input.setText(RequestManager.getString(element, "value"));
    }

    /** button: a link with a framed text. */
    public final void addButton(Hashtable element) {
        String text = RequestManager.getString(element, "text");
        LinkButton button = new LinkButton(elementOf(element), 0, focus(true));
        button.setLabel(RequestManager.getString(element, "name"), text, 0);
        place(button, font.stringWidth(text) + 10, font.getHeight() + 4);
    }

    /** img: the image RequestManager has just loaded from its value; align and valign 1..3. */
    public final void addImage(Hashtable element) {
        boolean link = RequestManager.getString(element, "href").length() > 0;
        MenuItemView view = new MenuItemView(elementOf(element), 0, link, focus(link));
        // The index into itemList is 1-based and always names the last image loaded. 0 means none,
        // and defaultImage is shown instead.
        int image = RequestManager.getString(element, "value").length() > 0 ? itemList.size() : 0;
        view.setLayout(image, RequestManager.getInt(element, "align", 1), RequestManager.getInt(element, "valign", 1));
        Image shown = image > 0 ? (Image) itemList.elementAt(image - 1) : defaultImage;
        // Without an image the view is 16 by 16.
        place(view, shown == null ? 16 : shown.getWidth(), shown == null ? 16 : shown.getHeight());
    }

    /** partline: a rule on a line of its own, of repeated value text or else a drawn line. */
    public final void addRuleLine(Hashtable element) {
        String pattern = RequestManager.getString(element, "value");
        RuleLine rule = new RuleLine(elementOf(element), 0, false, -1);
        // A rule always sits on a line of its own, so the line is broken both before and after it.
        if (lineX > 4) {
            startLine();
        }
        place(rule, screenWidth - 8, lineHeight);
        rule.setPattern(pattern.length() > 0 ? pattern : null, RequestManager.getInt(element, "padding", 4),
                lineHeight, RequestManager.getInt(element, "color", 0xFF000000));
        startLine();
    }

    /** Form fields from "name&name2=value": a bare name takes the text of the page's input of that name. */
    public final AddField[] parseAddFields(String spec) {
        // For example, "user&pw=1" gives user with the text of the input named user, and pw with
        // 1. Only the first = splits. A name with no input on the page is sent empty; when two
        // inputs share a name, the last one wins.
        String[] names = TextUtil.splitOnAmpersand(spec, '&');
        AddField[] fields = new AddField[names.length];
        for (int i = 0; i < names.length; i++) {
            int eq = names[i].indexOf('=');
            if (eq >= 0) {
                fields[i] = new AddField(names[i].substring(0, eq), names[i].substring(eq + 1));
                continue;
            }
            fields[i] = new AddField(names[i], "");
            for (int j = 0; j < items.size(); j++) {
                if (items.elementAt(j) instanceof TextInputWidget
                        && names[i].equals(((TextInputWidget) items.elementAt(j)).keyName)) {
                    fields[i].value = ((TextInputWidget) items.elementAt(j)).getText();
                }
            }
        }
        return fields;
    }

    /** Edits the input, or follows the link, whose value this is. */
    public final void handleAction(int value) {
        Widget widget = widget(value);
        if (widget instanceof TextInputWidget) {
            // Inputs are edited in place; update then passes keys to this input.
            editing = (TextInputWidget) widget;
            editing.selected = true;
        } else if (widget != null && page != null && widget.elementIndex >= 0 && widget.elementIndex < page.tables.length) {
            Hashtable element = page.tables[widget.elementIndex];
            Config config = new Config();
            config.isLink = true;
            config.path = RequestManager.getString(element, "href");
            config.setCache(RequestManager.getString(element, "cache"));
            AddField[] fields = parseAddFields(RequestManager.getString(element, "addField"));
            currentRequest = config;
            // The page is emptied before the request goes out, so the status text shows until the
            // reply builds the next page.
            onReset();
            showStatus("正在连接中...请稍后!");
            connection.dispatch(config, fields);
        }
    }

    public final void handleTextAction(int value, String text) {
        // A value with no input behind it is ignored.
        Widget widget = widget(value);
        if (widget instanceof TextInputWidget) {
            ((TextInputWidget) widget).setText(text);
        }
    }

    /** No command is added to this screen: inputs are edited in place. */
    public final void commandAction(Command command, Displayable displayable) {
    }

    public final void update() {
        if (editing != null) {
            // OK, back or fire (outside the symbol panel) ends the editing; other keys type
            if (keyCode == -506 || keyCode == -507 || keyCode == -505 && !editing.isEditing()) {
                editing.selected = false;
                editing = null;
            } else {
                editing.keyPressed(keyCode, gameAction);
            }
            return;
        }
        switch (keyCode) {
        case -507:
            // A request still running (state 1) is cut off before leaving.
            if (connection.state == 1) {
                connection.disconnect();
                connection.state = 0;
            }
            dismiss();
            break;
        case -506:
        case -505:
            // Screen 0 runs the request the game asked for, and screen 5 runs action 18.
            if (pageScreen == 0) {
                setAction(context.selection);
                setMode(1);
            } else if (pageScreen == 5) {
                setAction(18);
                setMode(1);
            } else {
                handleAction(selected);
            }
            break;
        case -501:
        case -503:
            move(-1);
            break;
        case -502:
        case -504:
            move(1);
            break;
        }
    }

    // Moves the focus, scrolling it into view; a page without links scrolls by a line.
    private void move(int step) {
        int bottom = screenHeight - bottomBarHeight;
        // The focus wraps: with 3 focusable widgets, stepping up from 0 goes to 2. With no focus
        // (-1), the first step down picks 0.
        Widget widget = focusCount > 0 ? widget((selected + step + focusCount) % focusCount) : null;
        if (widget == null) {
            // The scroll stays between 0 and the offset that brings the last line to the bottom.
            Widget.cursorY = Math.max(Math.min(0, bottom - lineY), Math.min(0, Widget.cursorY - step * lineHeight));
            return;
        }
        selected = widget.value;
        // Scrolls only as far as needed to show the widget. The top check comes last, so a widget
        // taller than the view shows its top.
        if (widget.posY + Widget.cursorY + widget.height > bottom) {
            Widget.cursorY = bottom - widget.posY - widget.height;
        }
        if (widget.posY + Widget.cursorY < topOffset) {
            Widget.cursorY = topOffset - widget.posY;
        }
    }

    public final void renderContent(Graphics g) {
        g.setFont(font);
        drawShadowedText(g, title, screenWidth >> 1, 2, 6177536, 16770602, 17);
        // Widgets are clipped to the area between the title and the bottom bar.
        g.setClip(0, topOffset, screenWidth, screenHeight - bottomBarHeight - topOffset);
        synchronized (items) {
            if (items.size() == 0) {
                drawShadowedText(g, status, screenWidth >> 1, topOffset + lineHeight, 6177536, 16770602, 17);
            }
            for (int i = 0; i < items.size(); i++) {
                g.setFont(font);
                ((Widget) items.elementAt(i)).render(g);
            }
        }
        if (editing != null) {
            editing.paintEditor(g);
        }
        // The clip is reset so that later drawing can use the whole screen.
        g.setClip(0, 0, screenWidth, screenHeight);
    }
}
