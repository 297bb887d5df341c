/*
 * Builds event records with a fixed timestamp and index word. Checks the crcOk flag each kind of
 * record computes and the text getInfo gives for several event ids. The expected CRC is chained
 * through CRC.calc over timestamp, index word and data, starting from 0xFFFFFFFF.
 */
package rep;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import util.CRC;

/**
 * The event records: their CRC rules and the texts the recorder table shows.
 */
public class DatabaseTest {

	static long crc(long timestamp, long idxid, long data) {
		return CRC.calc(CRC.calc(CRC.calc(0xFFFFFFFFL, timestamp), idxid), data);
	}

	static Database.Record record(int id, long data, long crc) {
		// Timestamp 1000 at the first database address; the index word 0x500 | id puts idx 5 in
		// the second byte and the event id in the low byte.
		return new Database.Record(Database.DB_Start, 1000, 0x500 | id, data, crc);
	}

	static Database.Record record(int id, long data) {
		return record(id, data, crc(1000, 0x500 | id, data));
	}

	@Test
	void plainEventsCarryOneCrcOverTheirWords() {
		assertTrue(record(20, 0x1234).crcOk);
		// Flipping one bit of the stored CRC makes the record fail.
		assertFalse(record(20, 0x1234, crc(1000, 0x514, 0x1234) ^ 1).crcOk);
		assertEquals(5, record(20, 0).idx);
	}

	@Test
	void alarmsCarryTwoHalfCrcs() {
		long idxid = 0x500 | 90;
		// The lower half comes from a CRC over all-ones data, and the upper half from one over the
		// final data.
		long first = crc(1000, idxid, 0xFFFFFFFFL) & 0xFFFF;
		// While the sending is not done the upper half is still all ones.
		assertTrue(record(90, 0xFFFF1234L, 0xFFFF0000L | first).crcOk);
		long second = crc(1000, idxid, 0x00051234L) & 0xFFFF;
		assertTrue(record(90, 0x00051234L, second << 16 | first).crcOk);
		// With the final data but the upper half still all ones, the record is refused.
		assertFalse(record(90, 0x00051234L, 0xFFFF0000L | first).crcOk);
		// A received code has its CRC in the upper half only.
		long received = crc(1000, 0x500 | 76, 0xABCDL) & 0xFFFF;
		// The lower half 0x0305 is not checked for this event.
		assertTrue(record(76, 0xABCDL, received << 16 | 0x0305).crcOk);
	}

	@Test
	void infoTextsFollowTheEventType() {
		assertEquals("PIN; software; ", record(10, 0x14000000L).getInfo());
		// 86400 s is one day past the device's time base, shown as 02/01/2000.
		assertEquals("Nowy czas: 02/01/2000 00:00:00", record(3, 86400).getInfo());
		assertEquals("CRC konf: 0000abcd", record(20, 0xABCD).getInfo());
		// Line index 2 in the low half is shown one-based as 3, with the 30 s taken from the upper
		// half.
		assertEquals("Linia 3 na 30s", record(30, 30 << 16 | 2).getInfo());
		assertEquals("zasilanie, zignorowano 4 zmian", record(29, 4 << 16 | 8).getInfo());
		assertEquals("rozpoczęto wysyłkę", record(71, 0xFFFFFFFFL).getInfo());
		// For event 102, all-ones data and 0xFFFF data give different texts.
		assertEquals("nie wysłano", record(102, 0xFFFFFFFFL).getInfo());
		assertEquals("zdarzenie nie wysyłane", record(102, 0xFFFF).getInfo());
		assertEquals("Ustawiony czas: 5s", record(180, 5).getInfo());
		assertEquals("0000002a", record(1, 42).getInfo());
		// A record whose words after the first are all ones counts as empty; parseResponse skips
		// such records.
		assertTrue(new Database.Record(new long[] { 0, 0xFFFFFFFFL, 0xFFFFFFFFL, 0xFFFFFFFFL, 0xFFFFFFFFL }).isEmpty());
	}
}
