/*
 * Checks Packet in both directions. Frames built with buildPacket and assignSeq are fed back byte
 * by byte through append, and ComInputParser gets a raw stream in pieces. Bodies are then decoded:
 * parameter values, a little-endian word, and event records together with the readout address they
 * leave in Database. The parser queue and Database.readoutAddress are static and shared, so the
 * tests that use them set them before reading.
 */
package ctrl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import rep.Database;
import rep.Database.Record;

import util.Common;

/**
 * Framing of the packets and the reading of their bodies.
 */
public class PacketTest {

	/**
	 * A ParamQuery frame with a three-byte body; builtFrameIsReadBack expects p.length to read 15
	 * for it, so the framing adds 12 bytes around the body.
	 */
	static byte[] frame(int seq) {
		Packet p = new Packet();
		p.buildPacket(Packet.Type.ParamQuery, Arrays.asList(1, 10, 0));
		p.assignSeq(seq);
		return p.getByteArray();
	}

	/**
	 * Feeds the bytes one by one; null when a byte is rejected.
	 */
	static Packet read(byte[] bytes) {
		// b & 0xFF turns a negative byte such as (byte) 0xA5 back into 165 before append sees it.
		Packet p = new Packet();
		for (byte b : bytes)
			if (!p.append(b & 0xFF))
				return null;
		return p;
	}

	@Test
	void builtFrameIsReadBack() {
		// Sequence number 0x1234 must come back unchanged, along with the type and the total
		// length.
		Packet p = read(frame(0x1234));
		assertTrue(p.complete);
		assertEquals(0x1234, p.seq);
		assertEquals(Packet.Type.ParamQuery.getValue(), p.type);
		assertEquals(15, p.length);
	}

	@Test
	void wrongMarkerBadCrcAndByteBeyondTheFrameAreRejected() {
		byte[] bytes = frame(1);
		byte[] marker = bytes.clone();
		// Byte 2 set to 0x55 is refused as a wrong marker.
		marker[2] = 0x55;
		assertNull(read(marker));
		byte[] body = bytes.clone();
		// Flipping the low bit of byte 13 leaves the frame well formed, but its CRC no longer
		// matches.
		body[13] ^= 1;
		assertNull(read(body));
		Packet whole = read(bytes);
		// A complete packet takes no further byte.
		assertFalse(whole.append(0));
	}

	@Test
	void newSequenceNumberGetsANewCrc() {
		byte[] stale = frame(1);
		// Byte 8 is changed after the CRC was computed, so the frame fails; the CRC covers that
		// byte.
		stale[8] = 2;
		assertNull(read(stale));
		Packet p = new Packet();
		p.buildPacket(Packet.Type.Ok);
		// assignSeq is called twice and must recompute the CRC each time, so the frame read back
		// carries 2.
		p.assignSeq(1);
		p.assignSeq(2);
		assertEquals(2, read(p.getByteArray()).seq);
	}

	@Test
	void parserSkipsTextAndBrokenFramesAndQueuesWholeOnes() {
		// The queue is static and shared, so it is emptied before counting.
		ComInputParser.inputPacketQueue.clear();
		byte[] broken = frame(3);
		// Flipping the last byte breaks frame 3's CRC.
		broken[broken.length - 1] ^= 1;
		List<Byte> stream = new ArrayList<Byte>();
		for (byte[] part : new byte[][] { "log line\r\n".getBytes(), broken, frame(4) })
			for (byte b : part)
				stream.add(b);
		byte[] bytes = new byte[stream.size()];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = stream.get(i);
		// In two pieces, as the port may hand them over.
		ComInputParser.process(Arrays.copyOfRange(bytes, 0, 20));
		// The stream is a 10-byte text line, the broken 15-byte frame at 10..24 and frame 4 at
		// 25..39. The cut at 20 falls inside the broken frame, so the parser must keep its state
		// across the two calls.
		ComInputParser.process(Arrays.copyOfRange(bytes, 20, bytes.length));
		assertEquals(1, ComInputParser.inputPacketQueue.size());
		assertEquals(4, ComInputParser.inputPacketQueue.poll().seq);
	}

	@Test
	void aParameterThatFailsToDecodeIsReportedEvenWhenFirst() {
		Packet p = new Packet();
		// The body is a count of 1, then id 221 as low and high byte, the UINT16 type code and the
		// value bytes 3, 0. This single entry does not decode, and decodeParamValues must still
		// return 1 although it is the first entry.
		p.buildPacket(Packet.Type.ParamValues, Arrays.asList(1, 221, 0, rep.Parameter.Type.UINT16.getValue(), 3, 0));
		assertEquals(1, p.decodeParamValues());
	}

	@Test
	void wordWithTheTopBitSetStaysUnsigned() {
		// Bytes go lowest first, so 0x80 is the top byte, and the result must stay positive as a
		// long.
		assertEquals(0x80000000L, MAIN.makeLEWord(0, 0, 0, 0x80));
	}

	static Packet records(long next, long... words) {
		// The body is the record count, then each 32-bit word through breakLong, then the next
		// readout address; five words make one record, hence words.length / 5.
		List<Integer> body = new ArrayList<Integer>();
		body.add(words.length / 5);
		for (long w : words)
			body.addAll(Common.breakLong(w));
		body.addAll(Common.breakLong(next));
		Packet p = new Packet();
		p.buildPacket(Packet.Type.RecordsData, body);
		return p;
	}

	@Test
	void eventDataGivesTheRecordsAndTheAddressToGoOnFrom() {
		Database.readoutAddress = 5;
		// The index word 0x214 of record 2 splits into idx 2 (0x02) and id 20 (0x14). The address
		// 0x08012028 after the two records becomes the new readout address.
		List<Record> records = records(0x08012028L, 0x08012000L, 100, 0x10A, 7, 8, 0x08012014L, 101, 0x214, 9, 10).decodeEventData();
		assertEquals(2, records.size());
		assertEquals(2, records.get(1).idx);
		assertEquals(20, records.get(1).id);
		assertEquals(0x08012028L, Database.readoutAddress);
		// No address leaves it as it is, and a short packet gives nothing.
		records(0).decodeEventData();
		assertEquals(0x08012028L, Database.readoutAddress);
		// One five-word record; keeping only the first 30 entries of raw cuts it short, so
		// decodeEventData gives null.
		Packet cut = records(0, 1, 2, 3, 4, 5);
		cut.raw = cut.raw.subList(0, 30);
		assertNull(cut.decodeEventData());
	}
}
