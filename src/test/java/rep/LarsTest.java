/*
 * Checks that Lars codes survive encode and decode in both codings chosen by the boolean flag. It
 * also checks that decode accepts exactly one BCH value for a code and checks the parity bit.
 */
package rep;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class LarsTest {

	/**
	 * ret is fixed at 1, so the round trips check that field too.
	 */
	static Lars lars(long sender, long system, long group, long data, long type) {
		Lars l = new Lars();
		l.sender = sender;
		l.system = system;
		l.group = group;
		l.data = data;
		l.type = type;
		l.ret = 1;
		return l;
	}

	static void assertFields(Lars expected, Lars actual) {
		assertEquals(expected.sender, actual.sender);
		assertEquals(expected.system, actual.system);
		assertEquals(expected.group, actual.group);
		assertEquals(expected.data, actual.data);
		assertEquals(expected.type, actual.type);
		assertEquals(expected.ret, actual.ret);
	}

	@Test
	void bothCodingsDecodeWhatTheyEncode() {
		Lars decimal = lars(5555, 5, 0, 0xA7, 1);
		Lars read = new Lars();
		read.decode(decimal.encode(false), false);
		assertFields(decimal, read);

		Lars octal = lars(123, 2, 9, 0x3C, 2);
		read = new Lars();
		read.decode(octal.encode(true), true);
		assertFields(octal, read);
	}

	@Test
	void changingTheCodingAndBackKeepsSenderAndSystem() {
		Lars l = lars(5555, 5, 0, 0, 0);
		// A decimal-coded word is decoded as octal, re-encoded, and decoded back; sender and
		// system must come out as they were.
		l.decode(l.encode(false), true);
		l.decode(l.encode(true), false);
		assertEquals(5555, l.sender);
		assertEquals(5, l.system);
	}

	@Test
	void oneBchAndTheParityOfTheBitsAreAccepted() {
		long code = lars(5555, 5, 0, 0xA7, 1).encode(false);
		int accepted = 0;
		long good = 0;
		// Bits 26..30 take each of the 32 possible BCH values, and only one of them may set bchOk.
		for (long bch = 0; bch < 32; bch++) {
			Lars l = new Lars();
			l.decode(code | bch << 26, false);
			if (l.bchOk) {
				accepted++;
				good = code | bch << 26;
			}
		}
		assertEquals(1, accepted);
		Lars l = new Lars();
		// Bit 31 is set so that the total number of ones is even, which is accepted; the opposite
		// bit is refused.
		l.decode(good | (Long.bitCount(good) & 1L) << 31, false);
		assertTrue(l.parityOk);
		l.decode(good | (~Long.bitCount(good) & 1L) << 31, false);
		assertFalse(l.parityOk);
	}
}
