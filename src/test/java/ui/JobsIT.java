/*
 * Drives the running terminal window through Swing, one test per job, against the device process
 * that Terminal provides. All tests share one program and one device, so values written in one
 * test stay in the device and in the static Parameter constants; tests that depend on current
 * values read them at their start. Widgets are set inside onEdt blocks and checked with waitFor,
 * because answers arrive through the communication engine after a delay. Dialogs are opened with
 * clickLater and then found by their title.
 */
package ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ui.Terminal.*;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ctrl.MAIN;
import ctrl.ParamSaverReader;

import rep.Database;
import rep.Parameter;

/**
 * One test a job of the program, driven through its own window against the device stand-in.
 */
public class JobsIT {

	/**
	 * The main panel of the running program, taken once the terminal has started.
	 */
	static MainPanel panel;

	@TempDir
	Path tmp;

	@BeforeAll
	static void startTerminal() throws Exception {
		Terminal.start();
		panel = MAIN.mainPanel;
	}

	/**
	 * Read as UTF-8 so that non-ASCII text compares correctly.
	 */
	static String read(String name) throws Exception {
		return new String(Files.readAllBytes(Paths.get(name)), "UTF-8");
	}

	/**
	 * Whether the file holds the text yet; the program may still be writing it.
	 */
	static boolean written(String name, String text) {
		// A file that does not exist yet counts as not written, so waitFor keeps polling.
		try {
			return read(name).contains(text);
		} catch (Exception e) {
			return false;
		}
	}

	@Test
	void startOpensTheWindowAndTheSavedPort() throws Exception {
		assertEquals("Terminal ST-VHF 1.23.1", MAIN.frame.getTitle());
		List<String> tabs = new ArrayList<String>();
		// Six tabs in this order; the selectTab indexes used below rely on it.
		for (int i = 0; i < panel.tabs.getTabCount(); i++)
			tabs.add(panel.tabs.getTitleAt(i));
		assertEquals(Arrays.asList("Podstawowe", "Rejestrator", "Wejścia", "Radio", "Firmware", "Zdarzenia"), tabs);
		assertTrue(panel.comPanel.isShowing());
		// The port in use is the test's PORT, and it is already open at start.
		assertEquals(PORT, MAIN.transport.com);
		assertTrue(MAIN.transport.isOpen());
		assertEquals(3, MAIN.frame.getIconImages().size());
	}

	@Test
	void portBarScansClosesAndOpensThePort() throws Exception {
		click(panel.comPanel.btnRescan);
		// portNames is read on the Swing thread, where the rescan fills it.
		assertTrue(fromEdt(() -> Arrays.asList(panel.comPanel.portNames).contains(PORT)));
		assertTrue(panel.comPanel.cmbBaud.isShowing());
		click(panel.comPanel.btnClose);
		assertEquals("port zamknięty", panel.comPanel.txtState.getText());

		// settings.txt in the working directory is deleted so that the wait below only passes once
		// reopening the port writes it again.
		Files.deleteIfExists(Paths.get("settings.txt"));
		onEdt(() -> {
			panel.comPanel.cmbCOM.setSelectedItem(PORT);
			panel.comPanel.cmbBaud.setSelectedItem(115200);
			panel.comPanel.btnOpen.doClick();
		});
		// Reopening is done when the parameters are valid and the state text reports communication
		// ok; the date button turns on with it.
		waitFor(() -> MAIN.paramsValid && "komunikacja ok".equals(panel.comPanel.txtState.getText()), 20000);
		assertTrue(button(panel.basicOptionPanel, "Ustaw datę i czas").isEnabled());
		// The saved settings store each value with a type tag, as in comBaudRate=(int)115200.
		waitFor(() -> written("settings.txt", "comBaudRate=(int)115200"), 5000);
		assertTrue(read("settings.txt").contains("comPort=(String)\"" + PORT + "\""));
	}

	@Test
	void deviceThatStopsAnsweringIsPingedUntilItAnswers() throws Exception {
		// The device's java process is a descendant of the device process, and it is found so that
		// it can be paused.
		ProcessHandle standIn = device.toHandle().descendants()
				.filter(p -> p.info().command().orElse("").endsWith("java")).findFirst().get();
		AbstractButton button = button(panel.basicOptionPanel, "Ustaw datę i czas");
		// kill -STOP freezes the process, so it stops answering while the port stays open.
		new ProcessBuilder("bash", "-c", "kill -STOP " + standIn.pid()).start().waitFor();
		try {
			waitFor(() -> "brak komunikacji".equals(panel.comPanel.txtState.getText()), 10000);
			waitFor(() -> !button.isEnabled(), 5000);
		} finally {
			// Resumed in finally, so later tests still have a device even if a wait fails.
			new ProcessBuilder("bash", "-c", "kill -CONT " + standIn.pid()).start().waitFor();
		}
		// Once pings are answered again, the parameters are read anew and the button comes back.
		waitFor(() -> MAIN.paramsValid && "komunikacja ok".equals(panel.comPanel.txtState.getText()), 20000);
		waitFor(button::isEnabled, 5000);
	}

	@Test
	void basicTabShowsTheDeviceAndRefreshes() throws Exception {
		selectTab(0);
		BasicOptionPanel basic = panel.basicOptionPanel;
		// The fields fill only after the first reads, so the test waits on the id.
		waitFor(() -> "20731".equals(basic.txtId.getText()), 5000);
		// Read on the Swing thread, which rewrites the fields every 500 ms.
		onEdt(() -> {
			assertEquals("ST-VHF", basic.txtName.getText());
			assertEquals("3:12", basic.txtVersion.getText());
			assertEquals("13200 mV", basic.powerInfoPanel.txtMainVoltage.getText());
			assertEquals("120 mA", basic.powerInfoPanel.txtCurrent.getText());
			assertEquals("23.5 °C", basic.powerInfoPanel.txtTemp1.getText());
		});
		// A changing clock text shows the periodic refresh.
		String time = basic.txtDateTime.getText();
		waitFor(() -> !time.equals(basic.txtDateTime.getText()), 5000);
	}

	static RTCDialog openClockDialog() throws Exception {
		selectTab(0);
		// clickLater lets the test thread go on while the dialog is open.
		clickLater(button(panel.basicOptionPanel, "Ustaw datę i czas"));
		return (RTCDialog) dialog("Zmiana daty i czasu");
	}

	static Calendar dateTime(int year) {
		Calendar c = Calendar.getInstance();
		// May 6 at 07:08:09 of the given year.
		c.set(year, Calendar.MAY, 6, 7, 8, 9);
		return c;
	}

	@Test
	void clockDialogWritesTheDeviceClock() throws Exception {
		RTCDialog d = openClockDialog();
		Calendar day = dateTime(2024);
		// Midnight on May 24, the form in which the calendar gives a picked day.
		day.set(2024, Calendar.MAY, 24, 0, 0, 0);
		onEdt(() -> {
			// setDate sets the spinner to 07:08:09. The committed selection equals the month
			// view's own selection date, so DateTimePicker.setDate leaves the spinner alone, and
			// getDate joins May 24 with 07:08:09.
			d.dtp.setDate(dateTime(2024).getTime());
			// A day picked in the calendar keeps the time already set.
			d.dtp.getMonthView().setSelectionDate(day.getTime());
			d.dtp.getMonthView().commitSelection();
			button(d, "Zapisz").doClick();
		});
		// Only the start of the time is compared, so the device clock running on for a short while
		// does not matter.
		waitFor(() -> panel.basicOptionPanel.txtDateTime.getText().startsWith("24/05/2024 07:0"), 5000);
	}

	@Test
	void clockDialogCancelledOrClosedWritesNothing() throws Exception {
		RTCDialog d = openClockDialog();
		onEdt(() -> {
			d.dtp.setDate(dateTime(2001).getTime());
			button(d, "Anuluj").doClick();
		});
		RTCDialog closed = openClockDialog();
		onEdt(() -> {
			closed.dtp.setDate(dateTime(2002).getTime());
			// Closed through the window's own close event, not the cancel button.
			closed.dispatchEvent(new WindowEvent(closed, WindowEvent.WINDOW_CLOSING));
		});
		// Gives a write, if any were made, time to show on the clock display.
		Thread.sleep(1500);
		assertFalse(closed.isShowing());
		String shown = panel.basicOptionPanel.txtDateTime.getText();
		assertFalse(shown.contains("2001") || shown.contains("2002"), shown);
	}

	@Test
	void limitsDialogWritesTheAlarmLimits() throws Exception {
		selectTab(0);
		clickLater(button(panel.basicOptionPanel, "Zmień ograniczenie"));
		JDialog d = dialog("Zmiana ograniczenia liczby alarmów");
		// The dialog holds its own LimitsPanel, separate from the one on the basic tab that is
		// checked below.
		RadioPanel.LimitsPanel limits = all(d, RadioPanel.LimitsPanel.class).get(0);
		onEdt(() -> {
			limits.txtMaxPerPeriod.setText("7");
			limits.txtPeriod.setText("3");
			limits.txtBlackout.setText("12");
			button(d, "Zapisz zmiany").doClick();
		});
		RadioPanel.LimitsPanel shown = panel.basicOptionPanel.limitsPanel;
		waitFor(() -> "7".equals(shown.txtMaxPerPeriod.getText()) && "3".equals(shown.txtPeriod.getText())
				&& "12".equals(shown.txtBlackout.getText()), 5000);
	}

	/**
	 * The Zmień buttons in panel order, matching POWER_VALUES index by index.
	 */
	static List<JButton> powerButtons() {
		List<JButton> buttons = new ArrayList<JButton>();
		for (JButton b : all(panel.basicOptionPanel.powerInfoPanel, JButton.class))
			if ("Zmień".equals(b.getText()))
				buttons.add(b);
		return buttons;
	}

	static final Parameter[] POWER_VALUES = { Parameter.TRIGGER_LEVEL_BAT_LO, Parameter.TRIGGER_LEVEL_BAT_HI,
			Parameter.POWER_BATLOW_REPETITION_TIME, Parameter.POWER_LOW_BAT_ALARM_DELAY_S };

	@Test
	void powerValuesInRangeAreWrittenAndShown() throws Exception {
		selectTab(0);
		String[] values = { "11800", "13000", "600", "45" };
		for (int i = 0; i < 4; i++) {
			clickLater(powerButtons().get(i));
			// answerInput types the value into the input dialog and confirms it.
			answerInput("Wprowadź wartość", values[i]);
		}
		BasicOptionPanel.PowerInfoPanel power = panel.basicOptionPanel.powerInfoPanel;
		// Each value is shown with its unit, so these texts prove the write reached the panel.
		waitFor(() -> "11800 mV".equals(power.txtLowBat.getText()) && "13000 mV".equals(power.txtHighBat.getText())
				&& "600 min".equals(power.txtBatLowRepetitionTime.getText())
				&& "45 s".equals(power.txtLowBatAlarmDelay.getText()), 5000);
		// What the device holds comes back on a read.
		for (Parameter p : POWER_VALUES)
			p.value = 1;
		// The local values were set to 1 above, so these two reads must bring back the device's
		// values for the wait to pass.
		MAIN.comEngine.queueTask(ctrl.ComTask.TaskId.READ_TRIGGER_LEVELS);
		MAIN.comEngine.queueTask(ctrl.ComTask.TaskId.READ_POWER_CONFIG);
		waitFor(() -> Parameter.TRIGGER_LEVEL_BAT_LO.value == 11800 && Parameter.TRIGGER_LEVEL_BAT_HI.value == 13000
				&& Parameter.POWER_BATLOW_REPETITION_TIME.value == 600 && Parameter.POWER_LOW_BAT_ALARM_DELAY_S.value == 45, 5000);
	}

	@Test
	void powerValuesOutOfRangeGiveAnErrorAndWriteNothing() throws Exception {
		selectTab(0);
		// The values held now are the baseline, because earlier tests may have changed them.
		long[] before = new long[4];
		for (int i = 0; i < 4; i++)
			before[i] = POWER_VALUES[i].value;
		// The ranges are 11000..13800 mV, 0..1440 min and 0..65535 s. The last two cases keep the
		// low level below the high one and the high above the low, and the message names the other
		// value.
		String[][] cases = {
				{ "0", "10000", "Podaj wartośc z zakresu 11000mV - 13800mV" },
				{ "1", "13900", "Podaj wartośc z zakresu 11000mV - 13800mV" },
				{ "2", "1441", "Podaj wartośc z zakresu 0 min - 1440 min" },
				{ "3", "65536", "Podaj wartośc z zakresu 0s - 65535s" },
				{ "0", "" + (before[1] + 1), "Wartość musi być mniejsza niż " + before[1] + " mV" },
				{ "1", "" + (before[0] - 1), "Wartość musi być większa niż " + before[0] + " mV" } };
		for (String[] c : cases) {
			clickLater(powerButtons().get(Integer.parseInt(c[0])));
			answerInput("Wprowadź wartość", c[1]);
			assertEquals(c[2], message("Błąd"));
		}
		// A cancelled dialog and a value that is not a number change nothing either.
		clickLater(powerButtons().get(0));
		// null answers the input dialog as cancelled.
		answerInput("Wprowadź wartość", null);
		clickLater(powerButtons().get(3));
		answerInput("Wprowadź wartość", "abc");
		// Gives any write time to be queued before the values are compared.
		Thread.sleep(500);
		for (int i = 0; i < 4; i++)
			assertEquals(before[i], POWER_VALUES[i].value);
	}

	@Test
	void recorderReadsTheEventLogAndClears() throws Exception {
		selectTab(1);
		RecordPanel records = panel.recordPanel;
		// The table starts empty, so any row comes from the read below.
		click(button(records, "Wyczyść tablicę"));
		assertEquals(0, records.recordTable.getRowCount());
		click(records.btnReadRecords);
		// The read button turns automatic reading on; a second click turns it off again.
		assertTrue(MAIN.comEngine.autoReadRecords);
		// The reset at the stand-in's start is the first record of its log.
		waitFor(() -> records.recordTable.getRowCount() > 0 && Database.records.containsKey(1L), 5000);
		int row = records.recordTable.getRowCount() - 1;
		// Columns 3, 4 and 5 hold the event name, its info text and the CRC result.
		assertEquals("Reset", records.recordTable.getValueAt(row, 3));
		assertTrue(((String) records.recordTable.getValueAt(row, 4)).startsWith("POR/PDR;"));
		assertTrue(((String) records.recordTable.getValueAt(row, 5)).startsWith("ok"));
		// Reading has caught up when the readout address equals the address of the highest-keyed
		// record.
		waitFor(() -> Database.readoutAddress == Database.records.get(Database.records.lastKey()).address, 5000);
		click(records.btnReadRecords);
		assertFalse(MAIN.comEngine.autoReadRecords);
		click(button(records, "Wyczyść tablicę"));
		assertEquals(0, records.recordTable.getRowCount());
	}

	@Test
	void inputLinesAreShownAndEdited() throws Exception {
		selectTab(2);
		InputSection[] lines = panel.inputPanel.linesPanel.inputSec;
		waitFor(() -> "1850".equals(lines[0].txtVoltage.getText()), 5000);
		assertTrue(lines[0].txtVoltage.isShowing());
		assertEquals("Alarm, zwarcie", lines[1].txtState.getText());

		clickLater(button(panel.inputPanel, "Zmień ustawienia linii"));
		JDialog d = dialog("Zmiana ustawień linii alarmowych");
		List<InputSection> edit = all(d, InputSection.class);
		// The dialog holds one section for each of the 8 lines.
		assertEquals(8, edit.size());
		InputPanel.InputLinesPanel delays = all(d, InputPanel.InputLinesPanel.class).get(0);
		assertTrue(delays.txtArmDelay.isShowing() && delays.txtTimedSens.isShowing());
		onEdt(() -> {
			delays.txtArmDelay.setText("40");
			edit.get(2).cmbMode.setSelectedIndex(2);
			// The sensitivity is typed with a decimal comma and comes back as 2.50.
			edit.get(2).txtSens.setText("2,5");
			edit.get(2).chkReturn.setSelected(true);
			button(d, "Zapisz zmiany").doClick();
		});
		waitFor(() -> "Dwustanowa NC".equals(lines[2].txtMode.getText()) && "2.50".equals(lines[2].txtSens.getText())
				&& lines[2].chkReturn.isSelected() && "40".equals(panel.inputPanel.linesPanel.txtArmDelay.getText()), 5000);
	}

	static JDialog openRadioDialog() throws Exception {
		selectTab(3);
		clickLater(button(panel.radioPanel, "Zmień ustawienia"));
		return dialog("Zmiana ustawień radia");
	}

	@Test
	void radioDialogWritesTheRadioConfiguration() throws Exception {
		JDialog d = openRadioDialog();
		RadioPanel.RadioSubPanel edit = all(d, RadioPanel.RadioSubPanel.class).get(0);
		assertTrue(edit.freqPanel.txtMeasFreq.isShowing() && edit.freqPanel.txtFreqCorr[2].isShowing()
				&& edit.freqPanel.txtSpiritPower.isShowing() && edit.rcvPanel.txtAlarmGroupTime.isShowing());
		onEdt(() -> {
			// 164.5 is in MHz and is stored as 164500000 in RADIO_BASE_FREQ.
			edit.freqPanel.txtBaseFreq.setText("164.5");
			edit.larsPanel.txtTransmitterId.setText("1234");
			edit.transPanel.txtBusyTimeout.setText("250");
			button(d, "Zapisz zmiany").doClick();
		});
		RadioPanel.RadioSubPanel shown = panel.radioPanel.subPanel;
		waitFor(() -> "164.5".equals(shown.freqPanel.txtBaseFreq.getText())
				&& "1234".equals(shown.larsPanel.txtTransmitterId.getText())
				&& "250".equals(shown.transPanel.txtBusyTimeout.getText()), 5000);
		assertEquals(164500000, Parameter.RADIO_BASE_FREQ.value);
		// The write leaves the protocol and the parity as they were.
		assertEquals("LARS decymalny", shown.freqPanel.txtProtocol.getText());
		assertEquals("normalna", shown.freqPanel.txtParity.getText());
	}

	@Test
	void radioDialogChecksFieldsAndConvertsTheProtocol() throws Exception {
		JDialog d = openRadioDialog();
		RadioPanel.RadioSubPanel edit = all(d, RadioPanel.RadioSubPanel.class).get(0);
		AbstractButton save = button(d, "Zapisz zmiany");
		// The background colour the dialog gives a refused field; the save button stays off while
		// any field shows it.
		Color red = new Color(255, 150, 150);
		String transmitter = edit.larsPanel.txtTransmitterId.getText();
		onEdt(() -> {
			// For the base frequency 180 is out of range and 170 is in range; the system id field
			// refuses 9.
			edit.freqPanel.txtBaseFreq.setText("180");
			assertEquals(red, edit.freqPanel.txtBaseFreq.getBackground());
			assertFalse(save.isEnabled());
			edit.freqPanel.txtBaseFreq.setText("170");
			assertTrue(save.isEnabled());
			edit.larsPanel.txtSystemId.setText("9");
			assertEquals(red, edit.larsPanel.txtSystemId.getBackground());
			assertFalse(save.isEnabled());
			edit.larsPanel.txtSystemId.setText("1");
			assertTrue(save.isEnabled());
			// A negative hour stays invalid when another field of the three changes.
			edit.larsPanel.txtTestRepeatTimeH.setText("-1");
			edit.larsPanel.txtTestRepeatTimeM.setText("5");
			assertFalse(save.isEnabled());
			edit.larsPanel.txtTestRepeatTimeH.setText("1");
			assertTrue(save.isEnabled());

			// Leaving the global correction and then the measured frequency keeps the correction.
			JTextField measured = edit.freqPanel.txtMeasFreq, correction = edit.freqPanel.txtFreqCorr[0];
			correction.setText("0.5");
			// The focusLost listeners are called directly, so no real focus is needed.
			for (JTextField left : new JTextField[] { correction, measured })
				for (FocusListener l : left.getFocusListeners())
					l.focusLost(new FocusEvent(left, FocusEvent.FOCUS_LOST));
			assertEquals("0.5", correction.getText());

			// Index 1 selects the protocol that uses the group id; returning to index 0 must
			// restore the same transmitter and system id.
			edit.freqPanel.cmbProtocol.setSelectedIndex(1);
			assertEquals("A - P", edit.larsPanel.lblGroupId.getText());
			assertTrue(edit.larsPanel.txtGroupId.isEnabled());
			edit.freqPanel.cmbProtocol.setSelectedIndex(0);
			assertEquals(transmitter, edit.larsPanel.txtTransmitterId.getText());
			assertEquals("1", edit.larsPanel.txtSystemId.getText());
			assertEquals("nie dotyczy", edit.larsPanel.lblGroupId.getText());
			// Cancelled, so none of these edits is written.
			button(d, "Anuluj").doClick();
		});
	}

	Path write(String name, String text) throws Exception {
		return Files.write(tmp.resolve(name), text.getBytes("UTF-8"));
	}

	@Test
	void settingsFilesAreSavedAndLoaded() throws Exception {
		selectTab(4);
		File saved = tmp.resolve("saved.txt").toFile();
		clickLater(button(panel.upgradePanel, "Zapisz ustawienia do pliku"));
		chooseFile(saved);
		// The file is complete once its last line has been written.
		waitFor(() -> written(saved.getPath(), "#end of file\n"), 5000);
		String text = read(saved.getPath());
		assertTrue(text.startsWith("#settings\n"));
		assertTrue(text.contains("parameter: RADIO_BASE_FREQ value: " + Parameter.RADIO_BASE_FREQ.value + "\n"));
		// Parsing the saved file back gives 44 parameters.
		assertEquals(44, ParamSaverReader.parseSettingsFile(saved).size());

		// The blank line is allowed, and 0x258 is read as hex, giving 600.
		Path file = write("load.txt", "#settings\nparameter: RADIO_ALARM_MAX_PER_PERIOD value: 5\n\n"
				+ "parameter: ALARM_LINE_SENS_4 value: 300\nparameter: POWER_BATLOW_REPETITION_TIME value: 0x258\n");
		clickLater(button(panel.upgradePanel, "Załaduj ustawienia z pliku"));
		chooseFile(file.toFile());
		assertEquals("Ustawienia zostały poprawnie zapisane do nadajnika", message("Zapis poprawny"));
		// The loaded values now hold in the Parameter constants.
		assertEquals(5, Parameter.RADIO_ALARM_MAX_PER_PERIOD.value);
		assertEquals(300, Parameter.ALARM_LINE_SENS_4.value);
		assertEquals(600, Parameter.POWER_BATLOW_REPETITION_TIME.value);
	}

	@Test
	void settingsFileWithABadLineIsRejected() throws Exception {
		selectTab(4);
		long before = Parameter.RADIO_ALARM_MAX_PER_PERIOD.value;
		Path file = write("bad.txt", "parameter: RADIO_ALARM_MAX_PER_PERIOD value: " + (before + 1)
				+ "\nparameter: NO_SUCH_PARAMETER value: 1\n");
		clickLater(button(panel.upgradePanel, "Załaduj ustawienia z pliku"));
		chooseFile(file.toFile());
		assertEquals("Błąd odczytu pliku: \nproblem in line 2: parameter unknown", message("Błąd podczas odczytu"));
		assertEquals(before, Parameter.RADIO_ALARM_MAX_PER_PERIOD.value);
	}

	@Test
	void defaultSettingsAreRestored() throws Exception {
		selectTab(4);
		clickLater(button(panel.upgradePanel, "Przywróć ustawienia domyślne"));
		assertEquals("Ustawienia zostały poprawnie zapisane do nadajnika", message("Zapis poprawny"));
		// Default values of four parameters taken from different groups.
		assertEquals(5555, Parameter.RADIO_TRANSMITTER_ID.value);
		assertEquals(163000000, Parameter.RADIO_BASE_FREQ.value);
		assertEquals(11900, Parameter.TRIGGER_LEVEL_BAT_LO.value);
		assertEquals(43200, Parameter.RADIO_TEST_REP_DELAY.value);
	}

	static boolean labelShows(String text) {
		for (JLabel l : all(panel.upgradePanel, JLabel.class))
			if (text.equals(l.getText()))
				return true;
		return false;
	}

	/**
	 * Starts an upgrade with an image of the given length behind the firmware signature.
	 */
	File upgrade(int length) throws Exception {
		// The 8 signature bytes, then length bytes of (byte) (i * 7), so the image is not all
		// zeros.
		byte[] file = new byte[8 + length];
		byte[] signature = { 0x38, (byte) 0xa8, 0x43, (byte) 0xcb, 0x01, 0x39, (byte) 0x83, (byte) 0xdd };
		System.arraycopy(signature, 0, file, 0, 8);
		for (int i = 8; i < file.length; i++)
			file[i] = (byte) (i * 7);
		Path path = Files.write(tmp.resolve("firmware.bin"), file);
		selectTab(4);
		clickLater(button(panel.upgradePanel, "Załaduj nowy firmware z pliku"));
		chooseFile(path.toFile());
		return path.toFile();
	}

	@Test
	void firmwareIsUploadedPageByPage() throws Exception {
		// 1000 bytes make (1000 + 255) / 256 = 4 pages in ComTask.upgradeSteps, the last one
		// padded with 24 bytes of 0xFF.
		upgrade(1000);
		waitFor(() -> labelShows("Nowy firmware załadowany pomyślnie"), 20000);
		// The progress label reaches 100% and the file name is shown.
		assertTrue(labelShows("100%"));
		assertTrue(labelShows("firmware.bin"));
	}

	@Test
	void fileWithoutTheSignatureIsNotUploaded() throws Exception {
		// The first 8 bytes of this text are not the signature, so no upgrade starts.
		Path path = write("other.bin", "this is not a firmware image");
		selectTab(4);
		clickLater(button(panel.upgradePanel, "Załaduj nowy firmware z pliku"));
		chooseFile(path.toFile());
		waitFor(() -> labelShows("Nieprawidłowy plik firware'u"), 5000);
	}

	@Test
	void eventsTabShowsTheCodesAndRefreshes() throws Exception {
		selectTab(5);
		RadioPanel.CodesPanel codes = panel.eventsPanel.codesPanel;
		// Codes are shown as hex digits: ALARM_CODE_TEST holding 0x50 shows as 50.
		waitFor(() -> "11".equals(codes.txtActive[0].getText()), 5000);
		assertEquals("22", codes.txtInactive[1].getText());
		assertEquals("30", codes.txtTamper.getText());
		assertEquals("41", codes.txtMainsOk.getText());
		assertEquals("42", codes.txtBattBad.getText());
		assertEquals("50", codes.txtTest.getText());
		// Zeroing the local value and waiting for 0x50 to come back shows that the tab keeps
		// reading the codes.
		Parameter.ALARM_CODE_TEST.value = 0;
		waitFor(() -> Parameter.ALARM_CODE_TEST.value == 0x50, 5000);
	}

	@Test
	void deviceResetAndEventsSentByTheDeviceAreTakenIn() throws Exception {
		selectTab(1);
		click(button(panel.recordPanel, "Wyczyść tablicę"));
		// Deleting settings.txt and clearing the console let the waits below see only what follows
		// the upgrade.
		Files.deleteIfExists(Paths.get("settings.txt"));
		onEdt(() -> MAIN.console.clear());
		// 300 bytes make 2 pages.
		upgrade(300);
		// After the upgrade the device restarts: its parameters are read again, which saves the
		// settings, and its reset record arrives unasked.
		waitFor(() -> MAIN.console.getText().contains("Device reset detected"), 20000);
		waitFor(() -> new File("settings.txt").exists(), 20000);
		RecordTable table = panel.recordPanel.recordTable;
		// The reset row's info starts with software;, unlike the POR/PDR reset seen in the
		// recorder test.
		waitFor(() -> table.getRowCount() > 0 && table.getValueAt(0, 4).toString().startsWith("software;"), 5000);
		assertEquals("Reset", table.getValueAt(0, 3));
		// The record arrived without automatic reading being on.
		assertFalse(MAIN.comEngine.autoReadRecords);
	}
}
