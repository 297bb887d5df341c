/*
 * Round-trips the static port and baud fields of Settings through a settings file in a temporary
 * folder, then checks how load treats mistyped entries.
 */
package util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class SettingsTest {

	@Test
	void savedSettingsLoadBackAndAWrongTypeIsIgnored(@TempDir Path dir) throws Exception {
		Settings.settingsFile = dir.resolve("settings.txt").toString();
		Settings.comPort = "/dev/ttyUSB3";
		Settings.comBaudRate = 9600;
		Settings.save();
		Settings.comPort = "COM1";
		Settings.comBaudRate = 1;
		Settings.load();
		assertEquals("/dev/ttyUSB3", Settings.comPort);
		assertEquals(9600, Settings.comBaudRate);

		// The String-typed baud entry leaves 9600 in place, while the typed null port entry is
		// applied.
		Files.write(dir.resolve("settings.txt"), "comBaudRate=(String)\"115200\"\ncomPort=(String)null\n".getBytes());
		Settings.load();
		assertEquals(9600, Settings.comBaudRate);
		assertEquals(null, Settings.comPort);
	}
}
