// Stand-in for the J2ME/MIDP class javax.microedition.rms.RecordStore, written on android for this project.
package javax.microedition.rms;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.microedition.midlet.MIDlet;

/**
 * A MIDP record store kept in one file, files/rms/&lt;name&gt;.rs, rewritten on each change.
 * File format (DataOutputStream): next record id, record count, then per record: id, length, bytes.
 * Record ids start at 1 and are never reused. Opening an open store gives the same object.
 */
public class RecordStore {
	private static final Map<String, RecordStore> OPEN = new HashMap<>();

	private final String name;
	private final File file;
	private final TreeMap<Integer, byte[]> records = new TreeMap<>();
	private int nextId = 1;
	private int openCount;

	private RecordStore(String name, File file) {
		this.name = name;
		this.file = file;
	}

	public static RecordStore openRecordStore(String recordStoreName, boolean createIfNecessary)
			throws RecordStoreException, RecordStoreNotFoundException {
		checkName(recordStoreName);
		synchronized (OPEN) {
			RecordStore rs = OPEN.get(recordStoreName);
			if (rs == null) {
				File f = fileFor(recordStoreName);
				rs = new RecordStore(recordStoreName, f);
				if (f.exists()) {
					rs.load();
				} else if (createIfNecessary) {
					rs.save();
				} else {
					throw new RecordStoreNotFoundException(recordStoreName);
				}
				OPEN.put(recordStoreName, rs);
			}
			rs.openCount++;
			return rs;
		}
	}

	/** Deletes a store that is not open. */
	public static void deleteRecordStore(String recordStoreName)
			throws RecordStoreException, RecordStoreNotFoundException {
		checkName(recordStoreName);
		synchronized (OPEN) {
			if (OPEN.containsKey(recordStoreName))
				throw new RecordStoreException("record store is open: " + recordStoreName);
			File f = fileFor(recordStoreName);
			if (!f.exists())
				throw new RecordStoreNotFoundException(recordStoreName);
			if (!f.delete())
				throw new RecordStoreException("cannot delete " + f);
		}
	}

	/** Closes one open; the store is really closed when every open has been closed. */
	public void closeRecordStore() throws RecordStoreException {
		synchronized (OPEN) {
			checkOpen();
			if (--openCount == 0)
				OPEN.remove(name);
		}
	}

	public int addRecord(byte[] data, int offset, int numBytes) throws RecordStoreException {
		synchronized (OPEN) {
			checkOpen();
			int id = nextId++;
			records.put(id, copy(data, offset, numBytes));
			save();
			return id;
		}
	}

	public void setRecord(int recordId, byte[] newData, int offset, int numBytes)
			throws RecordStoreException, InvalidRecordIDException {
		synchronized (OPEN) {
			checkOpen();
			if (!records.containsKey(recordId))
				throw new InvalidRecordIDException("no record " + recordId);
			records.put(recordId, copy(newData, offset, numBytes));
			save();
		}
	}

	/** A copy of the record, or null for a record with no data (as MIDP). */
	public byte[] getRecord(int recordId) throws RecordStoreException, InvalidRecordIDException {
		synchronized (OPEN) {
			checkOpen();
			byte[] data = records.get(recordId);
			if (data == null)
				throw new InvalidRecordIDException("no record " + recordId);
			return data.length == 0 ? null : data.clone();
		}
	}

	public int getNumRecords() throws RecordStoreException {
		synchronized (OPEN) {
			checkOpen();
			return records.size();
		}
	}

	/**
	 * A store that was never opened, or whose every open has been closed, gives a plain
	 * RecordStoreException in this stub; MIDP throws its subclass RecordStoreNotOpenException
	 * instead, so every method here that calls this check reports a closed store with the base
	 * type.
	 */
	private void checkOpen() throws RecordStoreException {
		if (openCount <= 0)
			throw new RecordStoreException("record store not open: " + name);
	}

	private static void checkName(String name) {
		if (name == null)
			throw new NullPointerException();
		if (name.isEmpty() || name.length() > 32)
			throw new IllegalArgumentException("bad record store name \"" + name + "\"");
	}

	private static byte[] copy(byte[] data, int offset, int numBytes) {
		if (numBytes < 0)
			throw new ArrayIndexOutOfBoundsException(numBytes);
		if (data == null) {
			if (numBytes != 0)
				throw new NullPointerException();
			return new byte[0];
		}
		if (offset < 0 || offset + numBytes > data.length)
			throw new ArrayIndexOutOfBoundsException(offset);
		byte[] b = new byte[numBytes];
		System.arraycopy(data, offset, b, 0, numBytes);
		return b;
	}

	/** files/rms/&lt;name&gt;.rs; other characters than letters, digits, '_', '-' and '.' become %XXXX. */
	private static File fileFor(String name) throws RecordStoreException {
		Context c = MIDlet.getContext();
		if (c == null)
			throw new RecordStoreException("no Android context");
		StringBuilder sb = new StringBuilder();
		for (char ch : name.toCharArray()) {
			if (ch >= 'a' && ch <= 'z' || ch >= 'A' && ch <= 'Z' || ch >= '0' && ch <= '9'
					|| ch == '_' || ch == '-' || ch == '.' && sb.length() > 0)
				sb.append(ch);
			else
				sb.append('%').append(String.format("%04x", (int) ch));
		}
		return new File(new File(c.getFilesDir(), "rms"), sb + ".rs");
	}

	private void load() throws RecordStoreException {
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			nextId = in.readInt();
			int count = in.readInt();
			for (int i = 0; i < count; i++) {
				int id = in.readInt();
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				records.put(id, data);
			}
		} catch (IOException e) {
			throw new RecordStoreException("cannot read " + file + ": " + e);
		}
	}

	private void save() throws RecordStoreException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(nextId);
			out.writeInt(records.size());
			for (Map.Entry<Integer, byte[]> e : records.entrySet()) {
				out.writeInt(e.getKey());
				out.writeInt(e.getValue().length);
				out.write(e.getValue());
			}
			out.flush();
			File dir = file.getParentFile();
			if (!dir.isDirectory() && !dir.mkdirs())
				throw new IOException("cannot make " + dir);
			// Written whole to a side file first, so a failed write leaves the old store intact.
			File tmp = new File(dir, file.getName() + ".tmp");
			try (FileOutputStream fo = new FileOutputStream(tmp)) {
				bytes.writeTo(fo);
			}
			if (!tmp.renameTo(file))
				throw new IOException("cannot replace " + file);
		} catch (IOException e) {
			throw new RecordStoreException("cannot write " + file + ": " + e);
		}
	}
}
