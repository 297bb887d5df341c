package ctrl;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

import ctrl.Packet.Type;

import rep.Database;
import rep.Database.Record;
import rep.Parameter;

import ui.UpgradePanel;

import util.CRC;
import util.Common;
import util.XPrintF;

/**
 * One request to the device and what is done with its answer. The request packet is built when
 * the task is created, so a write carries the parameter values of the moment it was queued.
 */
public class ComTask {

	// Parameter groups as patterns of Parameter names. A read and its write use the same group.
	static final String BASIC = "DEVICE_ID|DEVICE_NAME|FIRMWARE_VERSION|FIRMWARE_REVISION|RTC_SEC|DB_EVENT_ID|DB_FREE_RECORD";
	static final String POWER = "POWER_MAIN_VOLTAGE|POWER_CURRENT|POWER_DAC|POWER_ACT_CURRENT_LIMIT|TEMPERATURE[12]";
	static final String POWER_CONFIG = "POWER_MAIN_VOLTAGE_TGT|POWER_BATT_TEST|POWER_BATT_OFF|POWER_BATLOW_REPETITION_TIME"
			+ "|POWER_LOW_BAT_ALARM_DELAY_S|ALARM_MAINS_DELAY|ALARM_BAT_DELAY";
	static final String CUR_CORR = "POWER_MAX_CURRENT|POWER_CURR_TEMP_.*";
	static final String TRIGGERS = "TRIGGER_.*";
	static final String LINES_CONFIG = "ALARM_TIMED_INPUTS_SENS|ALARM_ARMING_DELAY|ALARM_DISARMING_DELAY|ALARM_LINE_(TYPE|SENS|RETEVT)_\\d";
	static final String LINES_STATUS = "ALARM_LINE_(STATE|VOLTAGE|RESET|TIMEOUT)_\\d|ALARM_ENTERING|ALARM_ENTRY_TIME|ALARM_ARM_TIME"
			+ "|ALARM_ARMED|ALARM_ARMING|RTC_SEC";
	static final String RADIO_CONFIG = "RADIO_BASE_FREQ|RADIO_FREQ_CORR.*|RADIO_SPIRIT_POWER|RADIO_PROTOCOL|RADIO_LARS_PARITY"
			+ "|RADIO_(SYSTEM|TRANSMITTER|GROUP)_ID|RADIO_CODES_PER_MESSAGE|RADIO_(ALARM|TEST)_REPS|RADIO_(ALARM|TEST)_REP_DELAY"
			+ "|POWER_NO_ACC_ALARM_DELAY|RADIO_ALARM_RESETS_TEST|RADIO_ALARM_MAX_PER_PERIOD|RADIO_ALARM_MAX_PERIOD|RADIO_ALARM_BLACKOUT"
			+ "|RADIO_BUSY_.*|RADIO_RCV_ENABLED|RADIO_RCV_STORE_CODES|RADIO_ALARM_GROUP_TIME|RADIO_RCV_RSSI_THRESHOLD";
	static final String RADIO_CODES = "ALARM_CODE_.*";
	static final String RADIO_READINGS = "RADIO_RCV_RSSI|RADIO_ADC_FWD_VOLTAGE|RADIO_ADC_REV_VOLTAGE";
	static final String RADIO_TEST = "RADIO_TEST_(FREQ|CORR|POWER)\\d|RADIO_PERMANENT_TEST_MODE";
	static final String ANTENNA_TEST = "RADIO_ANT_TEST_.*";
	static final String RADIO_COMMAND = "RADIO_COMMAND|RADIO_TEMP_CODE";
	static final String OUTPUTS = "OUTPUT_[12]_(TYPE|DURATION)";
	static final String RETRANS = "RADIO_RETRANS_.*";
	static final String CORR_1 = "RADIO_CORR_FT_.*";
	static final String CORR_2 = "RADIO_CORR_P[FV]_.*|RADIO_CORR_PMAX";

	public static enum TaskId {
		PING(Type.HelloQuerry, null),
		BASIC_STATUS(Type.ParamQuery, BASIC),
		POWER_STATUS(Type.ParamQuery, POWER),
		RADIO_STATUS(Type.ParamQuery, RADIO_READINGS),
		ALARM_LINES_STATUS(Type.ParamQuery, LINES_STATUS),
		READ_ALARM_LINES_CONFIG(Type.ParamQuery, LINES_CONFIG),
		WRITE_ALARM_LINES_CONFIG(Type.ParamValues, LINES_CONFIG),
		READ_TRIGGER_LEVELS(Type.ParamQuery, TRIGGERS),
		WRITE_TRIGGER_LEVELS(Type.ParamValues, TRIGGERS),
		READ_RADIO_CONFIG(Type.ParamQuery, RADIO_CONFIG),
		WRITE_RADIO_CONFIG(Type.ParamValues, RADIO_CONFIG),
		READ_RADIO_CODES(Type.ParamQuery, RADIO_CODES),
		WRITE_RADIO_CODES(Type.ParamValues, RADIO_CODES),
		READ_RADIO_COMMAND(Type.ParamQuery, RADIO_COMMAND),
		WRITE_RADIO_COMMAND(Type.ParamValues, RADIO_COMMAND),
		// The read also takes the antenna test values that TestModePanel shows.
		READ_RADIO_TEST_CONFIG(Type.ParamQuery, RADIO_TEST + "|" + ANTENNA_TEST),
		WRITE_RADIO_TEST_CONFIG(Type.ParamValues, RADIO_TEST),
		WRITE_ANTENNA_TEST_PARAMS(Type.ParamValues, ANTENNA_TEST),
		READ_POWER_CONFIG(Type.ParamQuery, POWER_CONFIG),
		WRITE_POWER_CONFIG(Type.ParamValues, POWER_CONFIG),
		READ_OUTPUT_CONFIG(Type.ParamQuery, OUTPUTS),
		WRITE_OUTPUT_CONFIG(Type.ParamValues, OUTPUTS),
		READ_RETRANS_CONFIG(Type.ParamQuery, RETRANS),
		WRITE_RETRANS_CONFIG(Type.ParamValues, RETRANS),
		READ_CORR_1(Type.ParamQuery, CORR_1),
		WRITE_CORR_1(Type.ParamValues, CORR_1),
		READ_CORR_2(Type.ParamQuery, CORR_2),
		WRITE_CORR_2(Type.ParamValues, CORR_2),
		READ_CUR_CORR(Type.ParamQuery, CUR_CORR),
		WRITE_CUR_CORR(Type.ParamValues, CUR_CORR),
		WRITE_RTC(Type.ParamValues, "RTC_SEC"),
		WRITE_TEST(Type.ParamValues, "TEST_TRIGGER"),
		PARAM_TEST(Type.ParamValues, null),
		SAVE_SETTINGS(Type.SaveSettings, null),
		ADC_RESET(Type.ADCReset, null),
		RADIO_EXECUTE_COMMAND(Type.RadioExecuteCmd, null),
		READ_RECORDS(Type.ReadRecords, null),
		UPGRADE(Type.BootloaderCommand, null);

		final Type type;
		// Found once, so that a task is built at once when it is queued.
		final List<Parameter> params;

		TaskId(Type type, String group) {
			this.type = type;
			this.params = group == null ? null : group(group);
		}
	}

	public static enum TaskState { QUEUED, SENT, RESP_RECEIVED, RESP_TIMEOUT }

	static final int PAGE_SIZE = 256;

	public TaskId id;
	public Packet packet = new Packet();
	public TaskState state = TaskState.QUEUED;
	public long sendTime;
	public long timeout = 1000;
	// A persistent task stays at the head of the queue after an answer or a timeout.
	public boolean persist = false;
	IOProcessor<Packet> upgrade;

	public ComTask(TaskId id) {
		this.id = id;
		if (id == TaskId.UPGRADE) {
			persist = true;
			upgrade = new IOProcessor<Packet>(upgradeSteps());
			upgrade.react(IOProcessor.Event.Init, null);
		} else if (id == TaskId.PARAM_TEST) {
			packet.buildTestParamPacket();
		} else if (id == TaskId.READ_RECORDS) {
			packet.buildPacket(id.type, Common.breakLong(Database.readoutAddress));
		} else if (id.params != null) {
			packet.buildParamPacket(id.type, id.params);
		} else {
			packet.buildPacket(id.type);
		}
	}

	/**
	 * The parameters whose names match the pattern, in declaration order.
	 */
	static List<Parameter> group(String names) {
		Pattern pattern = Pattern.compile(names);
		List<Parameter> params = new ArrayList<Parameter>();
		for (Parameter p : Parameter.values())
			if (pattern.matcher(p.name()).matches())
				params.add(p);
		return params;
	}

	public void parseResponse(Packet response) {
		if (upgrade != null) {
			persist = !upgrade.react(IOProcessor.Event.Packet, response);
			return;
		}
		switch (Type.decode(response.type)) {
		case HelloResponse:
			MAIN.connectionOk();
			break;
		case ParamValues:
			response.decodeParamValues();
			MAIN.paramGroupUpdate(id, true);
			MAIN.update();
			break;
		case RecordsData:
			final List<Record> records = response.decodeEventData();
			if (records == null) break;
			// Database.records is read by the table, so it is changed on the Swing thread only.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					for (Record record : records)
						if (!record.isEmpty())
							Database.add(record);
					MAIN.mainPanel.recordPanel.recordTable.reload();
				}
			});
			break;
		case Error:
			XPrintF.xprintfn(Common.colorRed, "Task %s: device answered Error", id.toString());
			break;
		default:
			break;
		}
	}

	/**
	 * A device that does not answer is taken as lost, except during an upgrade, which retries.
	 */
	public void processTimeout() {
		if (upgrade != null)
			persist = !upgrade.react(IOProcessor.Event.Timeout, null);
		else
			MAIN.connectionLost();
	}

	/**
	 * One upgrade step: sending puts its packet into the task for ComEngine to send, and an Ok
	 * answer moves the progress on.
	 */
	class UpgradeStep extends IOProcessor.IOAction<Packet> {
		final Packet request;
		final int progress;

		UpgradeStep(Packet request, int progress) {
			this.request = request;
			this.progress = progress;
		}

		@Override
		public void send(Packet data) {
			packet = request;
			state = TaskState.QUEUED;
		}

		@Override
		public IOProcessor.Action respond(Packet response) {
			if (Type.decode(response.type) != Type.Ok)
				return IOProcessor.Action.Fail;
			MAIN.mainPanel.upgradePanel.setProgress(progress);
			return IOProcessor.Action.Next;
		}
	}

	/**
	 * The upgrade file is the 8-byte signature and then the image. The image goes out in pages of
	 * 256 bytes, the last one padded with 0xFF, between a BootloaderCommand carrying the number of
	 * pages and a BootRecord carrying the image length and its flash CRC.
	 */
	private List<IOProcessor.IOAction<Packet>> upgradeSteps() {
		byte[] file;
		try {
			file = Files.readAllBytes(UpgradePanel.upgradeFile.toPath());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		int length = file.length - 8;
		int pages = (length + PAGE_SIZE - 1) / PAGE_SIZE;
		byte[] image = new byte[pages * PAGE_SIZE];
		Arrays.fill(image, (byte) 0xFF);
		System.arraycopy(file, 8, image, 0, length);
		MAIN.mainPanel.upgradePanel.setPagesNumber(pages);

		List<IOProcessor.IOAction<Packet>> steps = new ArrayList<IOProcessor.IOAction<Packet>>();
		Packet command = new Packet();
		command.buildBootloaderCommand(pages);
		steps.add(new UpgradeStep(command, 0));

		for (int page = 0; page < pages; page++) {
			List<Integer> body = Common.breakLong(page);
			for (int i = page * PAGE_SIZE; i < (page + 1) * PAGE_SIZE; i++)
				body.add(image[i] & 0xFF);
			Packet upgradePage = new Packet();
			upgradePage.buildPacket(Type.UpgradePage, body);
			steps.add(new UpgradeStep(upgradePage, page + 1));
		}

		// The CRC runs over the image in 4-byte little-endian words, the last one padded.
		CRC crc = new CRC();
		for (int i = 0; i < length; i += 4)
			crc.addFlashWord(Common.buildLong(image, i));
		List<Integer> body = Common.breakLong(length);
		body.addAll(Common.breakLong(crc.getFlashCRC()));
		Packet bootRecord = new Packet();
		bootRecord.buildPacket(Type.BootRecord, body);
		steps.add(new UpgradeStep(bootRecord, pages));
		return steps;
	}
}
