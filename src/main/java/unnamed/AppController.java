/*
 * Holds the state the program shares: a settings table read from record 1 of a record store,
 * device strings built at construction (user agent, screen size, font metrics) and the MainCanvas,
 * which is wired to the GameFacade listener. handleAction and connect bring the canvas to the
 * front and restart its thread before setting its mode. For action codes 17 and 18, checkAuth can
 * let handleAction answer the listener at once without showing the canvas. Settings change only in
 * memory until saveRecord overwrites record 1, and the store handle is opened once and kept in a
 * static field.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class AppController
{
	
	/**
	 * Static, so the flag passed to the most recent constructor applies to every instance.
	 */
	public static boolean useCanvas;
	
	public boolean needsRefresh;
	
	public final int refresh()
	{
		canvas.setMode(2);
		return 1;
	}
	
	public final int colorMode;
	public int level;
	public int offset;
	public int count;
	public String appTitle;
	public int width;
	public int height;
	public final int flags;
	private GameFacade listener;
	public MIDlet midlet;
	public Display display;
	public Displayable displayable;
	public int selection;
	public MainCanvas canvas;
	/**
	 * Opened lazily by openRecordStore and reused by readRecord and saveRecord after that.
	 */
	private static RecordStore recordStore = null;
	public final MainCanvas getMainCanvas()
	{
		return canvas;
	}
	// キャンバスを表示せずに処理できる場合は -1 を返す
	private int checkAuth(int i)
	{
		// For 17 the result is -1 only when both _uid and _sid are non-empty. For 18 it is -1 only
		// when _vertifyUser is non-zero, the _vertifyValue counter is below _vCInterval and the
		// day gap is within [0, _vTInterval); in that case the counter goes up by one. Any other
		// code gives -1. The values read for 18 must parse as integers.
		switch(i)
		{
		
			case 17:
			{
	
				String s = (String)settings.get("_uid");
				String s1 = (String)settings.get("_sid");
				if (s != null && s.length() != 0 && s1 != null && s1.length() != 0)
				{
					i = -1;
				}
				return i;
			}
			case 18:
			{
				String s2 = (String)settings.get("_vertifyUser");
				String s3 = (String)settings.get("_vertifyValue");
				String s4 = (String)settings.get("_lastvTime");
				String s5 = (String)settings.get("_vCInterval");
				String s6 = (String)settings.get("_vTInterval");
				if (s2 != null && Integer.parseInt(s2) != 0)
				{
					int k = Integer.parseInt(s3);
					if (k < Integer.parseInt(s5))
					{
						Calendar calendar = Calendar.getInstance();
						// Calendar.MONTH counts from 0, so l plus the day gives year*10000 +
						// month*100 + day, and _lastvTime is subtracted from that number. The gap
						// equals elapsed days only inside one month: going from day 31 to day 1 of
						// the next month gives 70.
						int l = calendar.get(1) * 10000 + (calendar.get(2) + 1) * 100;
						int days = calendar.get(5) + l - Integer.parseInt(s4);
						if (days < Integer.parseInt(s6) && days >= 0)
						{
							k++;
							settings.put("_vertifyValue", String.valueOf(k));
							// The break leads to the final i = -1. The raised counter goes only
							// into the in-memory table, because nothing here calls saveRecord.
							break;
						}
						return i;
					}
				}
				return i;
			}
			default:
				break;
		}
		i = -1;
		return i;
	}
	// レコードストアに保存された設定
	public Hashtable settings;
	/**
	 * readUTF expects a two-byte big-endian length in front of the modified UTF-8 bytes, so j is
	 * written before the first j bytes of utfBytes, and j must fit in 16 bits. Any failure,
	 * including the null array that readBytes returns for length 0, yields the empty string.
	 */
	private static String decodeString(byte utfBytes[], int i, int j)
	{
		String s = "";
		DataInputStream datainputstream = null;
		ByteArrayInputStream bytearrayinputstream = null;
		try
		{
			byte withLength[] = new byte[j + 2];
			withLength[0] = (byte)(j >> 8);
			withLength[1] = (byte)j;
			System.arraycopy(utfBytes, 0, withLength, 2, j);
			bytearrayinputstream = new ByteArrayInputStream(withLength);
			datainputstream = new DataInputStream(bytearrayinputstream);
			s = datainputstream.readUTF();
			datainputstream.close();
			bytearrayinputstream.close();
		}
		catch(IOException e) { }
		catch(Exception e) { }
		finally
		{
			if (datainputstream != null)
				try
				{
					datainputstream.close();
				}
				catch(IOException e) { }
			if (bytearrayinputstream != null)
				try
				{
					bytearrayinputstream.close();
				}
				catch(IOException e) { }
		}
		return s;
	}
	/**
	 * The record holds a short entry count, then for each entry a one-byte key length, the key
	 * bytes, a two-byte value length and the value bytes. An error part-way keeps the entries
	 * already read. When there is no stored record, the table holds only the four verification
	 * defaults.
	 */
	private Hashtable loadSettings()
	{
		Hashtable hashtable = new Hashtable();
		byte recordData[] = readRecord();
		if (recordData == null)
		{
			hashtable.put("_vCInterval", "5");
			hashtable.put("_vTInterval", "3");
			hashtable.put("_vertifyValue", "0");
			hashtable.put("_lastvTime", "0");
		} else
		{
			try
			{
				ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(recordData);
				DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
				short entryCount = datainputstream.readShort();
				for (int i = 0; i < entryCount; i++)
				{
					byte keyLength = datainputstream.readByte();
					String s = decodeString(readBytes(keyLength, datainputstream), 0, keyLength);
					short valueLength = datainputstream.readShort();
					String s1 = decodeString(readBytes(valueLength, datainputstream), 0, valueLength);
					hashtable.put(s, s1);
				}

			}
			catch(Exception exception) { }
			// A non-empty _server entry replaces HttpRequest.MBSVRT_URL for the whole program.
			String s2 = (String)hashtable.get("_server");
			if (s2 != null && s2.length() > 0)
				HttpRequest.MBSVRT_URL = s2;
		}
		return hashtable;
	}
	public final boolean isLoggedIn()
	{
		return settings.get("_uid") != null && settings.get("_uid").toString().length() > 0;
	}
	public String userAgent;
	public String sizeKey;
	public String largeFontInfo;
	public String mediumFontInfo;
	public String smallFontInfo;
	public static boolean switchingCanvas = false;
	public AppController(MIDlet midlet, Display display, Displayable displayable, GameFacade gamefacade, int width, int height, int colorMode, int flags, int level, int offset, int count, String appTitle, boolean flag)
	{
		// Settings load first, so a stored _server value is in place before the canvas is built.
		settings = loadSettings();
		
		if (settings == null)
			settings = new Hashtable();
		String s = System.getProperty("microedition.platform");
		if (s == null) s = "";
		int i = s.indexOf('/');
		// This keeps the text before the '/'.
		if (i > 0)
			s = s.substring(0, i);
		// A fixed prefix, then the platform name up to the first '/', then "/4"; a platform of
		// "Phone/2.0" ends the string in "Phone/4".
		userAgent = (new StringBuffer("SN2010-")).append(s).append("/").append(4).toString();
		
		this.display = display;
		this.displayable = displayable;
		this.midlet = midlet;
		this.width = width;
		this.height = height;
		this.colorMode = colorMode;
		this.flags =flags;
		this.level = level;
		this.offset = offset;
		this.count = count;
		this.appTitle = appTitle;
		useCanvas = flag;
		
		sizeKey = (new StringBuffer()).append(width).append("X").append(height).toString();

		// Face 0 and style 0 are system and plain, and sizes 16, 0 and 8 are the MIDP large,
		// medium and small sizes. Each string is the pixel width of one sample character, then
		// "X", then the font height.
		Font font = Font.getFont(0, 0, 16);
		largeFontInfo = (new StringBuffer())
				.append(font.stringWidth("\u56fd"))
				.append("X").append(font.getHeight()).toString();
		font = Font.getFont(0, 0, 0);
		mediumFontInfo = (new StringBuffer())
				.append(font.stringWidth("\u56fd"))
				.append("X").append(font.getHeight()).toString();
		font = Font.getFont(0, 0, 8);
		smallFontInfo = (new StringBuffer())
				.append(font.stringWidth("\u56fd"))
				.append("X").append(font.getHeight()).toString();

		listener = gamefacade;
		canvas = null;
		canvas = new MainCanvas(this);
		canvas.setMenuListener(listener);
		
	}

	
	public final void sendRequest(int i, int j, int k)
	{
		canvas.connection.clear();
		canvas.connection.sendFeedRequest(i, j, k);
	}

	/**
	 * An i of 2 puts the canvas in mode 0. Any other i passes j to setAction and uses mode 1.
	 * selection keeps the code that reached the canvas.
	 */
	public final void handleAction(int i, int j)
	{
		switch(j)
		{
		case 17:
			j = checkAuth(j);
			if(j == -1)
			{
				listener.onResponse(1, new PlatformResult(0, 0, null));
				return;
			}
			break;
		case 18:
			j = checkAuth(j);
			if(j == -1)
			{
				canvas.clearState();
				listener.onResponse(2, new PlatformResult(0, 0, null));
				return;
			}
			break;
		default:
			break;
		}

		showMainCanvas();
		selection = j;
		if(i == 2)
		{
			canvas.setMode(0);
		} 
		else
		{
			canvas.setAction(j);
			canvas.setMode(1);
			
		}
	}


	private void showMainCanvas()
	{
		// Acts only when another screen is current. The static switchingCanvas flag is raised, and
		// any running canvas thread is stopped before a new one starts.
		if (display.getCurrent() != canvas)
		{
			switchingCanvas = true;
			if (canvas.running)
				canvas.stop();
			display.setCurrent(canvas);
			canvas.thread = new Thread(canvas);
			canvas.running = true;
			canvas.thread.start();
			canvas.connection.clear();
		}
	}

	public final void connect(int i, String s, int j, int k, String s1, String s2, String s3)
	{
		showMainCanvas();
		canvas.setTitle("\u6b63\u5728\u8fde\u63a5\u4e2d...\u8bf7\u7a0d\u540e!");
		canvas.setMode(1);
		canvas.connection.submitResult(i, s, j, k, s1, s2, s3);
	}
	private byte[] readRecord()
	{
		byte recordData[] = null;
		try
		{
			RecordStore recordstore = openRecordStore();
			// Record id 1 is the first id a new store hands out, and openRecordStore makes sure it
			// exists. An empty record or any error gives null, so loadSettings falls back to its
			// defaults.
			recordData = recordstore.getRecord(1);
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
		if (recordData == null || recordData.length == 0)
			recordData = null;
		return recordData;
	}
	private static RecordStore openRecordStore()
		throws RecordStoreException
	{
		if (recordStore == null)
		{
			recordStore = RecordStore.openRecordStore("mboxclient", true);
			// 新しいストアにだけ空のレコード 1 を作る
			if (recordStore.getNumRecords() == 0)
			{
				byte emptyRecord[] = new byte[0];
				recordStore.addRecord(emptyRecord, 0, 0);
			}
		}
		return recordStore;
	}

	/**
	 * Replaces record 1 completely, so the bytes must follow the layout loadSettings reads.
	 * Errors, including a null array, are printed and not thrown.
	 */
	public final void saveRecord(byte recordData[])
	{
		try
		{
			RecordStore recordstore = openRecordStore();
			recordstore.setRecord(1, recordData, 0, recordData.length);
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
	}
	public final String getStatusText()
	{
		return canvas.connection.lastMessage;
	}

	private static byte[] readBytes( int i, DataInputStream datainputstream)
	{
		byte readData[] = null;
		// Returns null for a length of 0 or less, or for a null stream. The array is allocated
		// before reading, so a stream that ends early returns it partly filled with zeros.
		if (i > 0 && datainputstream != null)
		{
			try
			{
				readData = new byte[i];
				for (int j = 0; j < i; j++)
					readData[j] = datainputstream.readByte();

			}
			catch(IOException ioexception) { }
		}
		return readData;
	}

	public final ListItem[] getItems()
	{
		return canvas.connection.getRecentEntries();
	}

}
