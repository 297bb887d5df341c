/*
 * Unpacks and packs a 32-bit radio code in one of two layouts, chosen by the octal flag. decode
 * fills the public fields and recomputes a 5-bit check over bits 0–25 and parity over bits 0–30,
 * setting bchOk and parityOk. encode builds bits 0–25 from the fields and returns only those bits.
 */
package rep;

public class Lars {
	public long sender;
	public long bch;
	public long system;
	public long data;
	public long type;
	public long ret;
	public long parity;
	public long group;
	public boolean parityOk, bchOk, isOctal;

	public void decode(long code, boolean octal) {
		ret = code & 0x01;
		// Fixed positions: ret is bit 0, data is bits 16–23, bch is bits 26–30, parity is bit 31.
		bch = (code >> 26) & 0x1f;
		parity = (code >> 31) & 0x01;
		data = (code >> 16) & 0xff;
		if (octal) {
			type = (code >> 24) & 0x03;
			group = (code >> 12) & 0x0f;
			system = (code >> 10) & 0x03;
			// Three 3-bit fields are read as decimal digits; bit fields 5, 2 and 7 (low to high)
			// give sender 725.
			sender = ((code >> 1) & 0x07) + 10 * ((code >> 4) & 0x07)
					+ 100 * ((code >> 7) & 0x07);
		} else {
			type = (code >> 25) & 0x01;
			group = 0;
			// Bit 24 becomes bit 2 of system.
			system = ((code >> 10) & 0x03) | ((code >> 22) & 0x04);
			// Bits 1–9 become sender bits 4–12, and bits 12–15 are the low nibble.
			sender = ((code << 3) & 0x01ff0) | ((code >> 12) & 0x0f);
		}

		// wylicz BCH
		long buf = (Long.reverse(code & 0x03ffffff)>>32) & 0xFFFFFFFFL;
		for (int i = 0; i < 26; i++) {
			// The int literal sign-extends, but buf is kept to 32 bits, so only bit 31 is tested.
			boolean t = (buf & 0x80000000) != 0;
			buf = (buf << 1) & 0xffffffffL;
			if (t)
				buf ^= 0x28000000;
			buf &= 0xffffffffL;
		}
		// The result is reversed back, and its low 5 bits come from buf bits 31–27.
		long cbch = ((Long.reverse(buf)>>32) & 0xFFFFFFFFL) & 0x1F;

		bchOk = bch == cbch;

		// wylicz parity
		long cparity = 0;
		for (int i = 0; i < 31; i++)
			if ((code & (1 << i)) != 0)
				cparity = (cparity + 1) & 0x01;

		parityOk = (parity == cparity);

	}

	public long encode(boolean octal) {
		long code = 0;

		if (ret == 1)
			code |= 0x01;
		if (!octal) {
			code |= ((sender >> 4) & 0x1ff) << 1;
			code |= (system & 0x03) << 10;
			code |= (sender & 0x0f) << 12;
			code |= (data & 0x0f) << 16;
			code |= (data >> 4) << 20;
			code |= (system >> 2) << 24;
			code |= ((type == 0) ? 0 : 1) << 25;
		} else {

			// Digits are masked to 3 bits, so digits 8 and 9 do not survive.
			code |= (sender % 10 & 0x07) << 1;
			code |= (sender / 10 % 10 & 0x07) << 4;
			code |= (sender / 100 % 10 & 0x07) << 7;
			code |= (system & 0x03) << 10;
			code |= (group & 0x0f) << 12;
			code |= (data & 0x0f) << 16;
			code |= (data >> 4) << 20;
			code |= (type & 0x03) << 24;
		}

		// wylicz BCH
		long buf = (Long.reverse(code & 0x03ffffff)>>32) & 0xFFFFFFFFL;
		for (int i = 0; i < 26; i++) {
			boolean t = (buf & 0x80000000) != 0;
			buf = (buf << 1) & 0xffffffffL;
			if (t)
				buf ^= 0x28000000;
			buf &= 0xffffffffL;
		}
		long cbch = ((Long.reverse(buf)>>32) & 0xFFFFFFFFL) & 0x1F;

		bchOk = bch == cbch;

		return code;
	}
}
