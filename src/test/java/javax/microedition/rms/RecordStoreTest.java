/*
 * Checks RecordStore on top of ShanZhaiActivity's files folder. Before each test, reflection swaps
 * that class's static instance for a Robolectric activity and puts the old one back after. The
 * tests cover that record ids start at 1 and count up, that missing stores and ids throw, and that
 * writes are seen by a second open without any close.
 */
package javax.microedition.rms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.nordanex.J2meTestRunner;
import com.nordanex.ShanZhaiActivity;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(J2meTestRunner.class)
public class RecordStoreTest {
	private Field instance;
	private Object saved;

	/** The stores live in the files folder of ShanZhaiActivity.getInstance(); an attached, not started, activity serves. */
	@Before
	public void bindActivity() throws Exception {
		instance = ShanZhaiActivity.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Kept so that restore puts back the activity that other tests expect.
		saved = instance.get(null);
		instance.set(null, Robolectric.buildActivity(ShanZhaiActivity.class).get());
	}

	@After
	public void restore() throws Exception {
		instance.set(null, saved);
	}

	@Test
	public void idsStartAtOneAndMissingStoresAndRecordsThrow() throws Exception {
		try {
			// Without the create flag, opening a store that does not exist throws.
			RecordStore.openRecordStore("rpg_0", false);
			fail();
		} catch (RecordStoreNotFoundException expected) {
		}
		RecordStore store = RecordStore.openRecordStore("rpg_0", true);
		assertEquals(0, store.getNumRecords());
		// The data is copied from offset 1 for 2 bytes, so record 1 holds {2, 3}.
		assertEquals(1, store.addRecord(new byte[] { 1, 2, 3 }, 1, 2));
		assertEquals(2, store.addRecord(new byte[] { 9 }, 0, 1));
		assertArrayEquals(new byte[] { 2, 3 }, store.getRecord(1));
		try {
			// Only ids 1 and 2 were added, so 3 is invalid.
			store.getRecord(3);
			fail();
		} catch (InvalidRecordIDException expected) {
		}
	}

	@Test
	public void everyWriteIsKeptForTheNextOpenEvenWithoutClose() throws Exception {
		// While no store exists yet, the list is null rather than an empty array.
		assertNull(RecordStore.listRecordStores());
		RecordStore store = RecordStore.openRecordStore("rpg_sms", true);
		store.addRecord(new byte[] { 1 }, 0, 1);
		store.addRecord(new byte[] { 2 }, 0, 1);
		// setRecord replaces record 1 whole, and its length changes from 1 to 2.
		store.setRecord(1, new byte[] { 7, 8 }, 0, 2);

		// The first handle is still open when this second open reads the same store.
		RecordStore again = RecordStore.openRecordStore("rpg_sms", false);
		assertEquals(2, again.getNumRecords());
		assertArrayEquals(new byte[] { 7, 8 }, again.getRecord(1));
		assertArrayEquals(new byte[] { 2 }, again.getRecord(2));
		// An empty record still takes the next id.
		assertEquals(3, again.addRecord(new byte[0], 0, 0));
		assertArrayEquals(new String[] { "rpg_sms" }, RecordStore.listRecordStores());
	}
}
