/*
 * Checks ParamSaverReader against small files written to a JUnit temp directory. Good lines are
 * parsed into key-value pairs, and each kind of bad line gives an exception naming its line number
 * and fault. veryfyParams compares a set against the values held in the Parameter constants.
 */
package ctrl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ctrl.ParamSaverReader.ParamKeyValue;

import rep.Parameter;

/**
 * Reading settings files, and the check of the values read back from the device.
 */
public class ParamSaverReaderTest {

	@TempDir
	Path dir;

	/**
	 * Every call writes the same file name, so each case replaces the one before.
	 */
	File file(String text) throws Exception {
		return Files.write(dir.resolve("settings.txt"), text.getBytes()).toFile();
	}

	@Test
	void settingsFileIsReadSkippingCommentsAndBlankLines() throws Exception {
		// The comment lines and the empty line are skipped, and 0x1F is read as hex, giving 31.
		HashSet<ParamKeyValue> read = ParamSaverReader.parseSettingsFile(file(
				"#settings\n\nparameter: RADIO_SYSTEM_ID value: 7\nparameter: RADIO_TRANSMITTER_ID value: 0x1F\n#end of file\n"));
		assertEquals(2, read.size());
		for (ParamKeyValue kv : read)
			assertEquals(kv.getKey() == Parameter.RADIO_SYSTEM_ID ? 7 : 31, (long) kv.getValue());
	}

	@Test
	void badLinesAreNamedWithTheirNumber() throws Exception {
		String good = "# comment\nparameter: RADIO_SYSTEM_ID value: 1\n";
		String[][] cases = {
				{ "RADIO_SYSTEM_ID: 1", "wrong line format" },
				{ "parameter: RADIO_SYSTEM_ID 1", "wrong line format" },
				{ "parameter:  value: 1", "missing parameter name" },
				{ "parameter: RADIO_SYSTEM_ID value: ", "missing parameter value" },
				{ "parameter: NO_SUCH value: 1", "parameter unknown" },
				{ "parameter: RADIO_SYSTEM_ID value: 8", "wrong parameter value" },
				{ "parameter: RADIO_SYSTEM_ID value: one", "wrong parameter value" } };
		for (String[] c : cases) {
			File f = file(good + c[0] + "\n");
			Exception e = assertThrows(Exception.class, () -> ParamSaverReader.parseSettingsFile(f));
			assertEquals("problem in line 3: " + c[1], e.getMessage());
		}
	}

	@Test
	void verificationNamesAValueTheDeviceDidNotTake() throws Exception {
		HashSet<ParamKeyValue> set = new HashSet<ParamKeyValue>();
		set.add(new ParamKeyValue(Parameter.RADIO_GROUP_ID, 5));
		// The constant already holds 5, matching the set.
		Parameter.RADIO_GROUP_ID.value = 5;
		// After one invertParams call the check fails, with the message showing the parameter as
		// 0; a second call undoes the first, and the check passes.
		ParamSaverReader.invertParams(set);
		Exception e = assertThrows(Exception.class, () -> ParamSaverReader.veryfyParams(set));
		assertEquals("param not equal RADIO_GROUP_ID is 0 expected to be 5", e.getMessage());
		ParamSaverReader.invertParams(set);
		ParamSaverReader.veryfyParams(set);
	}
}
