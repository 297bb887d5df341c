/*
 * Checks CRC's static word step from an all-ones seed, and the flash CRC after one zero word.
 */
package util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

public class CRCTest {

	@Test
	void wordCrcIsTheStm32One() {
		assertEquals(0xDF8A8A2BL, CRC.calc(0xFFFFFFFFL, 0x12345678L));
		CRC crc = new CRC();
		crc.addFlashWord(0);
		assertEquals(0xC704DD7BL, crc.getFlashCRC());
	}
}
