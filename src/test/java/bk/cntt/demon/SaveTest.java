/*
 * Checks RecordStore: a record is added and then replaced with a slice of another array. After the
 * store is opened again from its file, the record holds the slice's bytes.
 */
package bk.cntt.demon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import bk.cntt.demon.rms.RecordStore;

import org.junit.Test;

public class SaveTest extends Play {

	@Test
	public void setRecordReplacesRecordOne() throws Exception {
		RecordStore rs = RecordStore.openRecordStore("test", true);
		assertEquals(1, rs.addRecord(new byte[] {1, 2, 3}, 0, 3));
		rs.setRecord(1, new byte[] {9, 4, 5, 9}, 1, 2);
		rs = RecordStore.openRecordStore("test", false);
		assertEquals(1, rs.getNumRecords());
		assertArrayEquals(new byte[] {4, 5}, rs.getRecord(1));
	}
}
