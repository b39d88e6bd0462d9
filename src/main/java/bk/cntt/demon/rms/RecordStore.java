/*
 * Keeps every record in memory as a list of byte arrays. openRecordStore loads the list from the
 * file, and every setRecord or addRecord rewrites the whole file. Record id n is list index n - 1,
 * so an id below 1 or above getNumRecords throws IndexOutOfBoundsException.
 */
package bk.cntt.demon.rms;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import bk.cntt.demon.MainActivity;

/**
 * A named store of numbered records (ids from 1), kept in one private file of the app: the
 * record count, then each record's length and bytes. The file is written on every change.
 */
public class RecordStore {

	private final File file;

	private final ArrayList<byte[]> records = new ArrayList<byte[]>();

	private RecordStore(File file) {
		this.file = file;
	}

	public static RecordStore openRecordStore(String name, boolean createIfNecessary) throws IOException {
		// The files folder comes from MainActivity.activityGame, so the activity must exist first.
		RecordStore rs = new RecordStore(new File(MainActivity.activityGame.getFilesDir(), name));
		if (rs.file.exists()) {
			DataInputStream in = new DataInputStream(new FileInputStream(rs.file));
			try {
				// A file that is cut short throws EOFException from these reads.
				for (int n = in.readInt(); n > 0; n--) {
					byte[] data = new byte[in.readInt()];
					in.readFully(data);
					rs.records.add(data);
				}
			} finally {
				in.close();
			}
		} else if (createIfNecessary) {
			// A new store is written at once with a count of 0, so a later open with
			// createIfNecessary false finds it.
			rs.save();
		} else {
			throw new FileNotFoundException(name);
		}
		return rs;
	}

	public int getNumRecords() {
		return records.size();
	}

	public byte[] getRecord(int id) {
		// Both getRecord and setRecord copy, so the caller's array and the stored array never
		// share bytes.
		return records.get(id - 1).clone();
	}

	public void setRecord(int id, byte[] data, int offset, int numBytes) throws IOException {
		// Offset 1 and numBytes 2 of {9, 4, 5, 9} store {4, 5}.
		records.set(id - 1, Arrays.copyOfRange(data, offset, offset + numBytes));
		save();
	}

	public int addRecord(byte[] data, int offset, int numBytes) throws IOException {
		records.add(Arrays.copyOfRange(data, offset, offset + numBytes));
		save();
		// The new id is the new size, so the first record added gets id 1.
		return records.size();
	}

	/** Nothing is left to write: every change has been saved already. */
	public void closeRecordStore() {
	}

	private void save() throws IOException {
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		try {
			out.writeInt(records.size());
			for (byte[] data : records) {
				out.writeInt(data.length);
				out.write(data);
			}
		} finally {
			out.close();
		}
	}
}
