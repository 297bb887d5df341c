/*
 * Builds parameter wire entries by hand and runs them through Parameter.encode and
 * Parameter.decode. It checks sign handling, the string limit, clamping of received values and
 * refusal of a wrong type code. decode returns the number of bytes it used, or 0 when it refuses
 * an entry, and writes the value into the shared Parameter constant.
 */
package rep;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The wire form of the parameters: id, type code, then the value, lowest byte first.
 */
public class ParameterTest {

	static List<Integer> wire(Parameter p, Parameter.Type type, List<Integer> value) {
		// The id goes out low byte first, then high byte, then the type code.
		List<Integer> raw = new ArrayList<Integer>(Arrays.asList(p.id & 0xFF, p.id >> 8, type.getValue()));
		raw.addAll(value);
		return raw;
	}

	@Test
	void everyTypeRoundTripsWithItsSign() {
		// The cases cover signed values such as -16 and -5000000, the top of an unsigned 16-bit
		// range at 65534, and an unsigned 32-bit value with the top bit set.
		Object[][] cases = {
				{ Parameter.RADIO_BUSY_CHECK, 1L },
				{ Parameter.OUTPUT_1_TYPE, 7L },
				{ Parameter.RADIO_SPIRIT_POWER, -16L },
				{ Parameter.POWER_MAIN_VOLTAGE, 65534L },
				{ Parameter.RADIO_CORR_FT_T0, -2L },
				{ Parameter.OUTPUT_1_DURATION, 0x80000000L },
				{ Parameter.RADIO_FREQ_CORR, -5000000L } };
		for (Object[] c : cases) {
			Parameter p = (Parameter) c[0];
			p.value = (Long) c[1];
			List<Integer> raw = wire(p, p.type, p.encode());
			// Zeroing the value first shows that decode itself sets it; a decode that uses every
			// byte returns raw.size().
			p.value = 0;
			assertEquals(raw.size(), Parameter.decode(raw, 0), p.name());
			assertEquals((long) (Long) c[1], p.value, p.name());
		}
	}

	@Test
	void stringsRoundTripUpToTheirLimit() {
		Parameter.DEVICE_NAME.string = "ST-VHF";
		List<Integer> raw = wire(Parameter.DEVICE_NAME, Parameter.Type.STRING, Parameter.DEVICE_NAME.encode());
		Parameter.DEVICE_NAME.string = "";
		assertEquals(raw.size(), Parameter.decode(raw, 0));
		assertEquals("ST-VHF", Parameter.DEVICE_NAME.string);

		// The slot holds 20 bytes, of which 19 are the name.
		Parameter.DEVICE_NAME.string = "12345678901234567890";
		raw = wire(Parameter.DEVICE_NAME, Parameter.Type.STRING, Parameter.DEVICE_NAME.encode());
		Parameter.DEVICE_NAME.string = "ST-VHF";
		// A 20-character name does not fit, so decode refuses it with 0 and leaves the earlier
		// name in place.
		assertEquals(0, Parameter.decode(raw, 0));
		assertEquals("ST-VHF", Parameter.DEVICE_NAME.string);

		// The length counts bytes, and bytes above 0x7F go out as 0..255.
		Parameter.DEVICE_NAME.string = "Łódź";
		raw = wire(Parameter.DEVICE_NAME, Parameter.Type.STRING, Parameter.DEVICE_NAME.encode());
		// Non-ASCII characters must still encode to an entry that decode takes in full.
		assertEquals(raw.size(), Parameter.decode(raw, 0));
	}

	@Test
	void receivedValuesOutOfRangeAreClampedAndAWrongTypeIsRefused() {
		// 9 is above the largest system id, so the stored value is clamped to 7; below, a busy
		// timeout of 0 is raised to 1.
		Parameter.decode(wire(Parameter.RADIO_SYSTEM_ID, Parameter.Type.UINT32, Arrays.asList(9, 0, 0, 0)), 0);
		assertEquals(7, Parameter.RADIO_SYSTEM_ID.value);
		Parameter.decode(wire(Parameter.RADIO_BUSY_TIMEOUT, Parameter.Type.UINT16, Arrays.asList(0, 0)), 0);
		assertEquals(1, Parameter.RADIO_BUSY_TIMEOUT.value);
		// UINT16 is not this parameter's type, so decode refuses the entry and the earlier 7
		// stays.
		assertEquals(0, Parameter.decode(wire(Parameter.RADIO_SYSTEM_ID, Parameter.Type.UINT16, Arrays.asList(3, 0)), 0));
		assertEquals(7, Parameter.RADIO_SYSTEM_ID.value);
	}

	@Test
	void valuesSetFromTheScreensAreClampedAndBadTextIsIgnored() {
		// setNumParam clamps 1000 to the maximum 600 and "0" to the minimum 1. Hex text and null
		// give null without changing the value.
		assertEquals(600, Parameter.setNumParam(Parameter.RADIO_BUSY_TIMEOUT, 1000L));
		assertEquals(1, Parameter.setNumParam(Parameter.RADIO_BUSY_TIMEOUT, "0"));
		assertNull(Parameter.setNumParam(Parameter.RADIO_BUSY_TIMEOUT, "0x1F"));
		assertNull(Parameter.setNumParam(Parameter.RADIO_BUSY_TIMEOUT, (Long) null));
		assertEquals(1, Parameter.RADIO_BUSY_TIMEOUT.value);
		// offset steps within a numbered group; ALARM_CODE_ACTIVE_LINE0 plus 8 is past the end and
		// gives UNKNOWN.
		assertEquals(Parameter.ALARM_LINE_TYPE_3, Parameter.offset(Parameter.ALARM_LINE_TYPE_0, 3));
		assertEquals(Parameter.UNKNOWN, Parameter.offset(Parameter.ALARM_CODE_ACTIVE_LINE0, 8));
	}
}
