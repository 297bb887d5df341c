/*
 * Runs an IOProcessor over two hand-made steps and feeds it events directly, checking how often
 * each step is sent and which label the upgrade panel shows. react gives false while the upload
 * goes on and true once it ends. The labels live in the running program's panel, so the terminal
 * is started first.
 */
package ctrl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ui.Terminal;

/**
 * The upgrade steps' retries, which a device that keeps refusing runs out of.
 */
public class UpgradeRetriesIT {

	@BeforeAll
	static void startTerminal() throws Exception {
		Terminal.start();
	}

	/**
	 * Counts its sends and answers with whatever answer holds, Fail by default.
	 */
	static class Step extends IOProcessor.IOAction<Packet> {
		int sent;
		IOProcessor.Action answer = IOProcessor.Action.Fail;

		@Override
		public void send(Packet data) {
			sent++;
		}

		@Override
		public IOProcessor.Action respond(Packet data) {
			return answer;
		}
	}

	/**
	 * Reads the labels on the Swing thread and returns the first one that shows either the error
	 * text or the upload-in-progress text.
	 */
	static String status() throws Exception {
		return Terminal.fromEdt(() -> {
			for (JLabel l : Terminal.all(MAIN.mainPanel.upgradePanel, JLabel.class))
				if (l.getText().equals("Błąd") || l.getText().startsWith("Ładowanie"))
					return l.getText();
			return null;
		});
	}

	@Test
	void fourthFailureInARowAbortsWithError() throws Exception {
		Step first = new Step(), second = new Step();
		List<IOProcessor.IOAction<Packet>> steps = Arrays.asList(first, second);
		IOProcessor<Packet> upload = new IOProcessor<Packet>(steps);
		assertFalse(upload.react(IOProcessor.Event.Init, null));
		assertEquals("Ładowanie firmware'u w toku - nie odłączaj nadajnika", status());
		// A failure, a timeout and a failure are retried; an answer that moves on resets the count.
		assertFalse(upload.react(IOProcessor.Event.Packet, null));
		assertFalse(upload.react(IOProcessor.Event.Timeout, null));
		assertFalse(upload.react(IOProcessor.Event.Packet, null));
		first.answer = IOProcessor.Action.Next;
		// Init sent the first step once and its three retries sent it three more times. The Next
		// answer then moves on with first.sent at 4 and the second step sent once.
		assertFalse(upload.react(IOProcessor.Event.Packet, null));
		assertEquals(4, first.sent);
		// The second step answers Fail: three failures resend it, bringing its count to 4, and the
		// fourth makes react give true and the panel show the error.
		for (int i = 0; i < 3; i++)
			assertFalse(upload.react(IOProcessor.Event.Packet, null));
		assertTrue(upload.react(IOProcessor.Event.Packet, null));
		assertEquals(4, second.sent);
		assertEquals("Błąd", status());
	}
}
