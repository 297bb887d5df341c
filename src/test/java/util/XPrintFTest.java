/*
 * Checks that an XPrintF on its own file writes printf output, then printfn text ending in a
 * newline, read back after close.
 */
package util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class XPrintFTest {

	@Test
	void aLogOfItsOwnGetsItsText(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("own.txt");
		XPrintF log = new XPrintF(file.toString());
		log.printf("a%d", 1);
		log.printfn("b");
		log.close();
		assertEquals("a1b\n", new String(Files.readAllBytes(file)));
	}
}
