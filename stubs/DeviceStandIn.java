/*
 * DEVICE STAND-IN, not part of the program: a plain replacement for the ST-VHF transmitter, so that
 * the terminal can be run and tested without the hardware. It reads request frames on stdin and
 * writes its answers on stdout; stubs/device.sh puts it behind a virtual serial port made by socat.
 * Its registers are the rep.Parameter values of its own JVM, started from device-values.txt; its
 * event log follows rep.Database's record ids and CRC rules; it takes a firmware upgrade page by
 * page and checks the image CRC. It is in package ctrl to read the fields of ctrl.Packet.
 */
package ctrl;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import ctrl.Packet.Type;
import ctrl.ParamSaverReader.ParamKeyValue;

import rep.Database;
import rep.Database.RecordId;
import rep.Parameter;

import util.CRC;
import util.Common;
import util.Time;

public class DeviceStandIn {

	static PrintStream frames;
	static int seq = 1;
	static long clockValue, clockSetAt;
	// the event log: address, timestamp, idxid, data, crc
	static List<long[]> log = new ArrayList<long[]>();
	static byte[] image;
	static int pages, nextPage;

	public static void main(String[] args) throws Exception {
		// The frames keep the real stdout; what the project's classes print goes to stderr.
		frames = new PrintStream(new FileOutputStream(FileDescriptor.out));
		System.setOut(System.err);

		for (Parameter p : Parameter.values())
			p.setNumParam(p.value);
		for (ParamKeyValue kv : ParamSaverReader.parseSettingsFile(new File(args[0])))
			kv.getKey().value = kv.getValue();
		// The settings-file format takes only parameters with bounds, so these are set here.
		Parameter.DEVICE_NAME.string = "ST-VHF";
		Parameter.DEVICE_ID.value = 20731;
		Parameter.FIRMWARE_VERSION.value = 3;
		Parameter.FIRMWARE_REVISION.value = 12;
		Parameter.TEMPERATURE1.value = 23500;
		setClock(Time.DateTime2Sec(new Date()));
		addRecord(RecordId.Reset, 0x08000000L); // POR/PDR

		byte[] buffer = new byte[4096];
		int n;
		while ((n = System.in.read(buffer)) > 0) {
			ComInputParser.process(Arrays.copyOf(buffer, n));
			Packet request;
			while ((request = ComInputParser.inputPacketQueue.pollFirst()) != null)
				answer(request);
		}
	}

	static void answer(Packet request) {
		Parameter.RTC_SEC.value = clock();
		switch (Type.decode(request.type)) {
		case HelloQuerry:
			reply(request, Type.HelloResponse, null);
			break;
		case ParamQuery: {
			List<Parameter> params = new ArrayList<Parameter>();
			for (int i = 0; i < request.raw.get(12); i++)
				params.add(Parameter.decode(request.raw.get(13 + 2 * i) | request.raw.get(14 + 2 * i) << 8));
			Packet values = new Packet();
			values.buildParamPacket(Type.ParamValues, params);
			send(values, request.seq);
			break;
		}
		case ParamValues: {
			// -1 tells whether the request sets the clock.
			Parameter.RTC_SEC.value = -1;
			boolean ok = request.decodeParamValues() == 0;
			if (Parameter.RTC_SEC.value >= 0) {
				setClock(Parameter.RTC_SEC.value);
				addRecord(RecordId.Przestawienie_zegara, Parameter.RTC_SEC.value);
			}
			Parameter.RTC_SEC.value = clock();
			reply(request, ok ? Type.Ok : Type.Error, null);
			break;
		}
		case SaveSettings:
			addRecord(RecordId.Zmiana_konfiguracji, configurationCrc());
			reply(request, Type.Ok, null);
			break;
		case ADCReset:
		case RadioExecuteCmd:
			reply(request, Type.Ok, null);
			break;
		case ReadRecords:
			reply(request, Type.RecordsData, records(request.getWord(0)));
			break;
		case BootloaderCommand:
			pages = (int) request.getWord(0);
			image = new byte[pages * ComTask.PAGE_SIZE];
			nextPage = 0;
			reply(request, Type.Ok, null);
			break;
		case UpgradePage: {
			boolean ok = image != null && request.getWord(0) == nextPage;
			if (ok) {
				for (int i = 0; i < ComTask.PAGE_SIZE; i++)
					image[nextPage * ComTask.PAGE_SIZE + i] = (byte) (int) request.raw.get(16 + i);
				nextPage++;
			}
			reply(request, ok ? Type.Ok : Type.Error, null);
			break;
		}
		case BootRecord: {
			long length = request.getWord(0);
			boolean ok = image != null && nextPage == pages && length <= image.length;
			if (ok) {
				CRC crc = new CRC();
				for (int i = 0; i < length; i += 4)
					crc.addFlashWord(Common.buildLong(image, i));
				ok = crc.getFlashCRC() == request.getWord(1);
			}
			reply(request, ok ? Type.Ok : Type.Error, null);
			if (ok) {
				// The new firmware starts, as after a reset.
				image = null;
				Packet bootOk = new Packet();
				bootOk.buildPacket(Type.BootOk);
				send(bootOk, 0);
				addRecord(RecordId.Reset, 0x10000000L); // software
			}
			break;
		}
		default:
			reply(request, Type.Error, null);
			break;
		}
	}

	/**
	 * Up to ten records stored after the given address (0: from the first), then the address to
	 * go on from, 0 when none was sent.
	 */
	static List<Integer> records(long after) {
		List<Integer> body = new ArrayList<Integer>();
		long next = 0;
		for (long[] record : log) {
			if (record[0] <= after || body.size() == 10 * 20)
				continue;
			for (long word : record)
				body.addAll(Common.breakLong(word));
			next = record[0];
		}
		body.add(0, body.size() / 20);
		body.addAll(Common.breakLong(next));
		return body;
	}

	/**
	 * Stores an event and, as the transmitter does, sends it at once on its own.
	 */
	static void addRecord(RecordId id, long data) {
		long address = Database.DB_Start + log.size() * 20;
		long timestamp = clock();
		long idxid = ((log.size() + 1L) << 8) | id.getCode();
		long crc = CRC.calc(CRC.calc(CRC.calc(0xffffffffL, timestamp), idxid), data);
		log.add(new long[] { address, timestamp, idxid, data, crc });
		Parameter.DB_EVENT_ID.value = log.size();
		Parameter.DB_FREE_RECORD.value = address + 20;

		List<Integer> body = new ArrayList<Integer>();
		body.add(1);
		for (long word : log.get(log.size() - 1))
			body.addAll(Common.breakLong(word));
		body.addAll(Common.breakLong(0));
		Packet records = new Packet();
		records.buildPacket(Type.RecordsData, body);
		send(records, 0);
	}

	/**
	 * The settings are the parameters below id 1000, the clock aside.
	 */
	static long configurationCrc() {
		long crc = 0xffffffffL;
		for (Parameter p : Parameter.values())
			if (p.id < 1000 && p != Parameter.RTC_SEC)
				crc = CRC.calc(crc, p.value & 0xffffffffL);
		return crc;
	}

	static void setClock(long sec) {
		clockValue = sec;
		clockSetAt = System.currentTimeMillis();
	}

	static long clock() {
		return clockValue + (System.currentTimeMillis() - clockSetAt) / 1000;
	}

	static void reply(Packet request, Type type, List<Integer> body) {
		Packet answer = new Packet();
		answer.buildPacket(type, body);
		send(answer, request.seq);
	}

	static void send(Packet packet, int resp) {
		packet.raw.set(10, resp & 0xff);
		packet.raw.set(11, (resp >> 8) & 0xff);
		packet.assignSeq(seq);
		seq = seq % 0xFFFF + 1;
		frames.write(packet.getByteArray(), 0, packet.raw.size());
		frames.flush();
	}
}
