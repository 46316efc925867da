/*
 * Turns request ids into HTTP requests and turns parsed responses into page content and cached
 * results. Each send builds a Config with a path from setRequestPath and session parameters from
 * app.settings, then hands it to the HttpCommunicator. handleResponse maps each message's "type"
 * to an index in Widget.TAG_NAMES. Depending on that index it builds canvas widgets, stores
 * settings, follows a link, queues list items in pendingItems, or applies a result and notifies
 * responseListener. begin and tick drive a progress value with a timeout while a request is
 * pending.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class RequestManager {
    /**
     * Holds either LOADING_WAIT or LOADING_PROCESS. begin sets LOADING_PROCESS, and tick returns
     * it to LOADING_WAIT on completion or timeout.
     */
    public int state;
    private static final int LOADING_WAIT = 0;
    private static final int LOADING_PROCESS = 1;
    /**
     * Loading percentage from 0 to 100, advanced only by tick.
     */
    public int progress;
    public UserInfo currentUser;
    public ContactInfo currentContact;
    /**
     * Set only for result id 6.
     */
    public String lastMessage;
    public GameFacade responseListener;
    /**
     * Set by storeResponses and showError and cleared by begin; tick uses it to choose between
     * creeping and finishing progress.
     */
    public boolean responseReceived;
    /**
     * Counts ticks spent below 40 percent, so progress grows by one every eighth of them.
     */
    private int tickCounter;
    /**
     * Counts ticks without a response; past 300 the request times out.
     */
    private int timeoutTicks;
    private AppController app;
    /**
     * Holds items from list-item messages until storeResponses clears them; applyResult reads them
     * when a result arrives.
     */
    private Vector pendingItems;
    /**
     * Up to 50 ListItems with distinct uids, rebuilt for result id 9.
     */
    private Vector recentEntries;
    private HttpCommunicator connection;

    public RequestManager(AppController app) {
        this.app = app;
        this.pendingItems = new Vector();
        this.recentEntries = new Vector();
        this.connection = new HttpCommunicator(app, this);
    }

    /**
     * A missing or empty value returns the default, so "" with default 0 gives 0. A non-numeric
     * value throws NumberFormatException, and a null table throws NullPointerException.
     */
    public static final int getInt(Hashtable hashtable, String key, int defaultValue) {
        String value = (String)hashtable.get(key);
        int result = value != null && value.length() != 0 ? Integer.parseInt(value) : defaultValue;
        return result;
    }

    /**
     * Never returns null: a missing key gives "".
     */
    public static final String getString(Hashtable hashtable, String key) {
        String result = (String)hashtable.get(key);
        return result == null ? "" : result;
    }

    /**
     * Maps a result id onto cached state. Id 7 takes the last pending item only if it is a
     * ContactInfo, and ids 8 and 10 only if it is a UserInfo; otherwise the field stays null. Id 9
     * rebuilds recentEntries, and any other id except 6 changes nothing.
     */
    private void applyResult(int requestId, PlatformResult result) {
        switch(requestId) {
        default:
            break;
        case 6:
            this.lastMessage = result.message;
            break;
        case 7:
            this.currentContact = null;
            if(this.pendingItems.size() > 0) {
                Object lastObj = this.pendingItems.elementAt(this.pendingItems.size() - 1);
                if(lastObj instanceof ContactInfo) {
                    this.currentContact = (ContactInfo)lastObj;
                }
            }
            break;
        case 8:
        case 10:
            this.currentUser = null;
            if(this.pendingItems.size() > 0) {
                Object lastObj = this.pendingItems.elementAt(this.pendingItems.size() - 1);
                if(lastObj instanceof UserInfo) {
                    this.currentUser = (UserInfo)lastObj;
                }
            }
            break;
        case 9:
            this.recentEntries.removeAllElements();

            if(this.pendingItems == null) {
                break;
            }

            // keep unique entries by uid, at most 50
            for(int i = 0; i < this.pendingItems.size(); ++i) {
                if((this.pendingItems.elementAt(i)) instanceof ListItem) {
                    ListItem newEntry = (ListItem)this.pendingItems.elementAt(i);

                    int j;
                    // When j reaches the size, no uid matched, so the first occurrence of a uid
                    // wins and later duplicates are dropped.
                    for(j = 0; j < this.recentEntries.size(); ++j) {
                        ListItem existing = (ListItem)this.recentEntries.elementAt(j);

                        if(newEntry.uid.equals(existing.uid)) {
                            break;
                        }
                    }

                    if(j == this.recentEntries.size()) {
                        // At the cap the oldest entry is removed first, so 52 distinct items leave
                        // the last 50.
                        if(this.recentEntries.size() == 50) {
                            this.recentEntries.removeElementAt(0);
                        }
                        this.recentEntries.addElement(newEntry);
                    }
                }
            }
            break;
        }
    }

    /**
     * Missing settings are sent as "" because Hashtable rejects null values.
     */
    private void addSessionParams(Config config) {
        String uid = (String)this.app.settings.get("_uid");
        String sid = (String)this.app.settings.get("_sid");
        String a8 = (String)this.app.settings.get("_a8");
        if(uid == null) {
            config.params.put("_uid", "");
        } else {
            config.params.put("_uid", uid);
        }
        if(sid == null) {
            config.params.put("_sid", "");
        } else {
            config.params.put("_sid", sid);
        }
        if(a8 == null) {
            config.params.put("_a8", "");
        } else {
            config.params.put("_a8", a8);
        }
    }

    /**
     * Ids not listed leave config.path as Config set it. dispatch sends nothing for an empty path,
     * while sendRequest, sendFeedRequest and submitResult send without that check.
     */
    private static void setRequestPath(Config config, int action) {
        switch(action) {
        case 1:
            config.path = "invoke/pay.m?_type=1";
            break;
        case 2:
            config.path = "invoke/pay.m?_type=2";
            break;
        case 10:
            config.path = "index.m";
            break;
        case 12:
            config.path = "scoreTop.m";
            break;
        case 16:
            config.path = "profile.m";
            break;
        case 17:
            config.path = "loginInput.m";
            break;
        case 18:
            config.path = "verify.m";
            break;
        case 20:
            config.path = "onlineList.m";
            break;
        case 100:
            config.path = "help.m";
            break;
        case 101:
            config.path = "login.m";
            break;
        case 102:
            config.path = "logout.m";
            break;
        case 1001:
            config.path = "invoke/getUserInfo.m";
            break;
        case 1002:
            config.path = "invoke/getOppUserInfo.m";
            break;
        case 1003:
            config.path = "invoke/getServTime.m";
            break;
        case 1504:
            config.path = "invoke/getFeedInfo.m?_type=0";
            break;
        case 1505:
            config.path = "invoke/getFeedInfo.m?_type=1";
            break;
        case 1506:
            config.path = "invoke/getFeedInfo.m?_type=2";
            break;
        case 1507:
            config.path = "invoke/getFeedInfo.m?_type=3";
            break;
        case 1508:
            config.path = "invoke/getFeedInfo.m?_type=4";
            break;
        case 1509:
            config.path = "invoke/joinChallenge.m";
            break;
        case 1510:
            config.path = "invoke/giveUpChallenge.m";
            break;
        case 2002:
            config.path = "invoke/getRankData.m?_type=2";
            break;
        case 2003:
            config.path = "invoke/getRankData.m?_type=1";
            break;
        case 2005:
            config.path = "invoke/getRankData.m?_type=3";
            break;
        case 2100:
            config.path = "invoke/uploadData.m";
        }
    }

    /**
     * Decodes s with DataCodec into image bytes and appends the image to BaseCanvas.itemList; on
     * failure it prints the error and adds nothing.
     */
    private static void loadImage(String s) {
        try {
            byte[] rawData = DataCodec.decode(s);
            Image image = Image.createImage(rawData, 0, rawData.length);
            BaseCanvas.itemList.addElement(image);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void start() {
        this.connection.start();
    }

    public final void sendRequest(int requestId) {
        Config config = new Config();
        setRequestPath(config, requestId);
        config.params = new Hashtable();

        // verification also sends the value stored under the user's id
        String value = (String) this.app.settings.get("_uid");
        // The uid itself is then used as a settings key, and the value found is posted under a
        // parameter named by the uid.
        if ( requestId == 18 && value != null) {
            value = (String) this.app.settings.get( value );

            if ( value != null) 
                config.params.put( (String) this.app.settings.get("_uid"), value );
        }

        // These are added after the verify parameter, so the three session entries overwrite any
        // entry of the same name.
        this.addSessionParams(config);

        connection.send(config, null);
    }

    /**
     * feedType 0 to 4 selects ids 1504 to 1508; other values match no path. size and withDataValue
     * travel as decimal strings.
     */
    public final void sendFeedRequest(int feedType, int size, int withDataValue) {
        Config config = new Config();

        setRequestPath(config, 1504 + feedType);
        config.params = new Hashtable();

        addSessionParams(config);

        config.params.put("_size", String.valueOf(size));
        config.params.put("_withDataValue", String.valueOf(withDataValue));

        connection.send(config, null);
    }

    /**
     * opponent, dataKey, dataValue and extInfo must not be null, since Hashtable.put throws on
     * null values.
     */
    public final void submitResult(int playerScore, String opponent, int opponentScore, int winner, String dataKey, String dataValue, String extInfo) {
        Config config = new Config();

        setRequestPath(config, 2100);
        config.params = new Hashtable();

        addSessionParams(config);

        config.params.put("_score", String.valueOf(playerScore));
        config.params.put("_oppUin", opponent);
        config.params.put("_oppScore", String.valueOf(opponentScore));
        config.params.put("_winner", String.valueOf(winner));
        config.params.put("_dataKey", dataKey);
        config.params.put("_dataValue", dataValue);
        config.params.put("_extInfo", extInfo);

        connection.send(config, null);
        
    }

    /**
     * config.path must be non-null; an empty path sends nothing.
     */
    public final void dispatch(Config config, AddField[] formFields) {
        if (config.path.length() != 0) {
            connection.send(config, formFields);
        }
    }

    /**
     * In canvas mode the message is shown on the current page screen; otherwise the connection is
     * cancelled. Either way, setting responseReceived lets tick run progress to 100.
     */
    public final void showError(String msg) {
        if (AppController.useCanvas) {
            this.app.canvas.showMessage(this.app.canvas.pageScreen, msg);
        } else {
            connection.cancel();
        }

        responseReceived = true;
    }

    /**
     * In canvas mode, while a page is shown, the work is bracketed by beginUpdate and endUpdate.
     * BaseCanvas.itemList is emptied first, so images loaded for this response start a fresh list.
     */
    public final void handleResponse(Hashtable[] messages) {
        if (AppController.useCanvas) {
            if (app.canvas.pageShown) {
                app.getMainCanvas().beginUpdate();
            }

            BaseCanvas.itemList.removeAllElements();
        }

        for (int i = 0; i < messages.length; ++i) {
            String typeName = getString(messages[i], "type");
            int typeIndex;
            for (typeIndex = 0; typeIndex < Widget.TAG_NAMES.length && !Widget.TAG_NAMES[typeIndex].equals(typeName); ++typeIndex) {
            }
            // an unknown type matches no case
            if (typeIndex == Widget.TAG_NAMES.length) {
                typeIndex = -1;
            }
            // Index 6 has no case and is ignored like an unknown type.
            switch (typeIndex) {
                case 0: {
                    Hashtable hashtable = messages[i];
                    app.getMainCanvas().addLabel(hashtable);
                    break;
                }
                case 1: {
                    MainCanvas mainCanvas = app.getMainCanvas();
                    mainCanvas.addInput(messages[i]);
                    break;
                }
                case 2: {
                    MainCanvas mainCanvas = app.getMainCanvas();
                    mainCanvas.addButton(messages[i]);
                    break;
                }
                case 3: {
                    Hashtable hashtable = messages[i];
                    // Stores a name/value setting; a name ending in "_server" also replaces
                    // HttpRequest.MBSVRT_URL with the value.
                    String url = getString(hashtable, "name");
                    if (url.endsWith("_server")) {
                        String value = getString( hashtable, "value" );
                        HttpRequest.MBSVRT_URL = value;
                    }
                    app.settings.put(hashtable.get("name"), hashtable.get("value"));
                    break;
                }
                case 4: {
                    MainCanvas mainCanvas = app.getMainCanvas();
                    mainCanvas.startLine();
                    break;
                }
                case 5: {
                    Hashtable hashtable = messages[i];
                    String imgUrl = getString(hashtable, "value");

                    // An empty value skips loading but still adds the image widget.
                    if (imgUrl.length() > 0) {
                        loadImage(imgUrl);
                    }

                    MainCanvas mainCanvas = app.getMainCanvas();
                    mainCanvas.addImage( hashtable );
                    break;
                }
                case 7: {
                    Hashtable hashtable = messages[i];
                    // Result message. A missing id becomes -1, which falls to the default branch
                    // below.
                    int requestId = getInt(hashtable, "id", -1);
                    PlatformResult resultMsg;
                    try {
                        String code = getString(hashtable, "code");
                        String subCode = getString(hashtable, "subCode");
                        String text = getString(hashtable, "msg");
                        Hashtable msgData;
                        if (code.length() == 0 && subCode.length() == 0 && text.length() == 0) {
                            // value holds a count followed by length-prefixed name/value pairs
                            byte[] valueBytes = getString(hashtable, "value").getBytes("UTF-8");
                            int offset = 0;
                            // Example: count 1, then name length 4, "code", value length 1, "0"
                            // yields {code: "0"}. A count of 0 leaves msgData null, so getInt
                            // below throws and the catch falls back to code -1. A name-length byte
                            // above 127 reads as negative and also throws into the catch.
                            short numItems = HttpCommunicator.readShort(valueBytes, offset);
                            offset += 2;
                            if (numItems == 0) {
                                msgData = null;
                            } else {
                                msgData = new Hashtable(numItems);

                                for (int j = 0; j < numItems; ++j) {
                                    int size = valueBytes[offset];
                                    ++offset;
                                    String name = new String(valueBytes, offset, size, "UTF-8");
                                    offset += size;
                                    size = HttpCommunicator.readShort(valueBytes, offset);
                                    offset += 2;
                                    String value = new String(valueBytes, offset, size, "UTF-8");
                                    offset += size;
                                    msgData.put(name, value);
                                }
                            }
                        } else {
                            // The plain fields are wrapped in a table so both forms share the
                            // reads below, where an empty code or subCode reads as -1.
                            msgData = new Hashtable(3);
                            msgData.put("code", code);
                            msgData.put("subCode", subCode);
                            msgData.put("msg", text);
                        }

                        resultMsg = new PlatformResult(getInt(msgData, "code", -1), getInt(msgData, "subCode", -1), getString(msgData, "msg"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        resultMsg = new PlatformResult(-1, -1, "");
                    }

                    switch (requestId) {
                        // For id 1, code 1 switches to screen 1 if needed and shows the message,
                        // and code 2 refreshes first; other codes do nothing here.
                        case 1:
                            switch (resultMsg.code) {
                                case 1:
                                    if (app.canvas.pageScreen != 1) {
                                        app.canvas.setScreen(1);
                                    }
                                    app.canvas.showMessage(1, resultMsg.message);
                                    break;
                                case 2:
                                    app.refresh();
                                    app.canvas.showMessage(2, resultMsg.message);
                                    break;
                            }
                            break;
                        case 2:
                            switch (resultMsg.code) {
                                case 0:
                                    // Both settings must hold decimal integers, or parseInt throws
                                    // outside the try and aborts the whole response. The counter
                                    // cycles from 0 up to the interval: interval 3 gives 0, 1, 2,
                                    // 3, 0.
                                    int val = Integer.parseInt((String) this.app.settings.get("_vertifyValue"));
                                    int interval = Integer.parseInt((String) this.app.settings.get("_vCInterval"));

                                    val = val == interval ? 0 : val + 1;
                                    this.app.settings.put("_vertifyValue", String.valueOf(val));

                                    app.canvas.dismiss();
                                    break;
                                case 1:
                                    app.canvas.showMessage(5, resultMsg.message);
                                    app.canvas.setScreen(5);
                                    break;
                            }
                            break;
                        // Every other id, including -1, dismisses the canvas message and restores
                        // app.displayable in canvas mode, or cancels the connection otherwise.
                        default:
                            if (AppController.useCanvas) {
                                app.canvas.dismiss();
                                if (app.displayable != null) {
                                    app.display.setCurrent(app.displayable);
                                }
                            } else {
                                connection.cancel();
                            }
                    }

                    // Runs for every result id after the screen handling, so the cached state is
                    // updated before the listener sees it. responseListener must be set.
                    this.applyResult(requestId, resultMsg);
                    responseListener.onResponse(requestId, resultMsg);

                    break;
                }
                case 8: {
                    Hashtable hashtable = messages[i];
                    app.getMainCanvas().addRuleLine(hashtable);
                    break;
                }
                case 9: {
                    Hashtable hashtable = messages[i];
                    MainCanvas mainCanvas = app.getMainCanvas();
                    // Horizontal spacer: moves the line cursor by "pixel" and starts a new line
                    // once it passes lineRight.
                    mainCanvas.lineX += getInt(hashtable, "pixel", 0);
                    if (mainCanvas.lineX > mainCanvas.lineRight) {
                        mainCanvas.startLine();
                    }
                    break;
                }
                case 10: {
                    Hashtable hashtable = messages[i];

                    Config config;
                    AddField[] addFields;
                    MainCanvas mainCanvas = app.getMainCanvas();
                    config = new Config();
                    // Link message: builds a request from "href", "addField" and "cache",
                    // dispatches it at once and returns. Later messages in the array, endUpdate
                    // and the empty-page check below are therefore skipped.
                    config.isLink = true;
                    config.path = getString(hashtable, "href");

                    addFields = mainCanvas.parseAddFields(getString(hashtable, "addField"));

                    config.setCache(getString(hashtable, "cache"));
                    mainCanvas.currentRequest = config;
                    mainCanvas.connection.dispatch(config, addFields);
                    app.getMainCanvas().showStatus("正在连接中...请稍后!");
                    return;
                }
                case 11: {
                    Hashtable hashtable = messages[i];
                    // List item: the id names the result it belongs to, and the built object waits
                    // in pendingItems for applyResult. Unknown ids are skipped.
                    switch (getInt(hashtable, "id", -1)) {
                        case 9: {
                            ListItem recentEntry = new ListItem();
                            recentEntry.uid = getString(hashtable, "uid");
                            int age = getInt(hashtable, "age", 0);
                            String dataKey = getString(hashtable, "dataKey");
                            recentEntry.intro = getString(hashtable, "dataValue");
                            recentEntry.name = getString(hashtable, "nickName");
                            recentEntry.score = getInt(hashtable, "score", 0);
                            recentEntry.gender = getInt(hashtable, "sex", 0);
                            int time = getInt(hashtable, "time", 0);
                            int iType = getInt(hashtable, "iType", 0);
                            this.pendingItems.addElement(recentEntry);
                            continue;
                        }
                        case 7: {
                            ContactInfo contact = new ContactInfo();
                            contact.uid = getString(hashtable, "uid");
                            contact.age = getInt(hashtable, "age", 0);
                            contact.dataKey = getString(hashtable, "dataKey");
                            contact.dataValue = getString(hashtable, "dataValue");
                            contact.honor = getInt(hashtable, "honor", 0);
                            contact.level = getInt(hashtable, "level", 0);
                            contact.lost = getInt(hashtable, "lost", 0);
                            contact.nickName = getString(hashtable, "nickName");
                            contact.score = getInt(hashtable, "score", 0);
                            contact.sex = getInt(hashtable, "sex", 0);
                            contact.status = getInt(hashtable, "status", 0);
                            contact.win = getInt(hashtable, "win", 0);
                            this.pendingItems.addElement(contact);
                            continue;
                        }
                        case 8:
                        case 10: {
                            UserInfo otherUser = new UserInfo();
                            otherUser.uid = getString(hashtable, "uid");
                            otherUser.age = getInt(hashtable, "age", 0);
                            otherUser.dataKey = getString(hashtable, "dataKey");
                            otherUser.dataValue = getString(hashtable, "dataValue");
                            otherUser.level = getInt(hashtable, "level", 0);
                            otherUser.nickName = getString(hashtable, "nickName");
                            otherUser.score = getInt(hashtable, "score", 0);
                            otherUser.sex = getInt(hashtable, "sex", 0);
                            this.pendingItems.addElement(otherUser);
                            continue;
                        }
                        default:
                            continue;
                    }
                }
            }
        }

        // If the canvas still has no items after all messages, it shows a busy-network status.
        if (AppController.useCanvas) {
            if (app.canvas.pageShown) {
                app.getMainCanvas().endUpdate();
            }

            if (app.getMainCanvas().items.size() == 0) {
                app.getMainCanvas().showStatus("网络连接繁忙, 请稍后再试!");
            }
        }
    }

    /**
     * Returns a new array, zero-length when empty, so changing the array leaves recentEntries
     * intact, though the ListItems are shared.
     */
    public final ListItem[] getRecentEntries() {
        ListItem[] entries = new ListItem[this.recentEntries.size()];
        if (this.recentEntries.size() > 0) {
            this.recentEntries.copyInto(entries);
        }
        return entries;
    }

    public final void cancel() {
        this.connection.cancel();
    }

    /**
     * Marks a response as received and drops earlier list items. In canvas mode, when a page is
     * shown, it passes the responses to setPage.
     */
    public final void storeResponses(Hashtable[] responses) {
        this.responseReceived = true;
        this.pendingItems.removeAllElements();

        if (AppController.useCanvas) {
            if (this.app.canvas.pageShown) {
                MainCanvas mainCanvas = this.app.getMainCanvas();
                mainCanvas.setPage(responses);
            }

        }
    }

    public final void disconnect() {
        this.connection.disconnect();
    }

    /**
     * While waiting, progress creeps up by 1 on ticks 0, 8, 16 and so on until 40, and after 301
     * waiting ticks the request is dropped with a timeout message. Once a response is in, progress
     * rises by 15 a tick, so from 40 it takes four ticks (55, 70, 85, 100) to finish and return to
     * LOADING_WAIT.
     */
    public final void tick() {
        if (this.state == LOADING_PROCESS) {
            if (responseReceived) {
                progress += 15;
                if (progress > 100) {
                    progress = 100;
                }

                if (progress == 100) {
                    state = LOADING_WAIT;
                }
            } else {
                // tickCounter advances only while progress is under 40, because && short-circuits.
                if (progress < 40 && tickCounter++ % 8 == 0) {
                    ++progress;
                }
                ++timeoutTicks;
                if (timeoutTicks > 300) {
                    connection.disconnect();
                    // showError sets responseReceived, but the state is reset right after, so
                    // progress stays where it was instead of finishing.
                    showError("连接超时, 请重试!");
                    state = LOADING_WAIT;

                }
            }
        }
    }

    /**
     * Resets the counters, so progress restarts at 0 and the 300-tick timeout is measured from
     * this call.
     */
    public final void begin() {
        this.state = LOADING_PROCESS;
        this.progress = 0;
        this.tickCounter = 0;
        this.responseReceived = false;
        this.timeoutTicks = 0;
    }

    /**
     * Drops cached results but not pendingItems, which only storeResponses clears.
     */
    public final void clear() {
        currentContact = null;
        currentUser = null;
        this.recentEntries.removeAllElements();
    }
}
