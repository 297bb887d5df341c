/*
 * Decodes stored event records of an alarm device into readable text and keeps them in a static
 * map ordered by index. Each Record is built from five raw words: address, timestamp, packed index
 * and event code, data and CRC. Its constructor splits the index from the event code, then checks
 * the CRC with a scheme chosen by event code. RecordId maps the 8-bit event code to a named event
 * and marks the alarm range. getInfo turns the data word into a description for each event, and
 * for alarm-send events it finds the referenced record through LocateAddr, so that record must
 * already have been passed to add for its index and name to show.
 */
package rep;

import java.util.SortedMap;
import java.util.TreeMap;

import util.CRC;
import util.Time;

public class Database {
	/**
	 * The numbers are compared with the low byte of idxid, so changing a value changes how stored
	 * records are decoded.
	 */
	public static enum RecordId {
		Powrot_z_zaniku_zasilania(1),
		Odtworzenie_ostatniego_dobrego_czasu(2),
		Przestawienie_zegara(3),
		Reset(10),
		Zmiana_konfiguracji(20),
		Linia_aktywna_po_wyciszeniu(29),
		Linia_wyciszona(30),
		Reset_ADC(31),		
		EventFIFOFull(70),
		Test_okresowy(71),
		Wysyłka_alarmu(75),
		Odebrany_kod(76),		
		Odebrany_kod_do_retransmisji(77),
		
		Alarm_rozbrojony(80),
		Alarm_uzbrojony(81),
		Alarm_uzbrajanie(82),
		Czas_na_rozbrojenie(83),
		
		Alarm_braku_zasilania(90),
		Powrót_zasilania(91),
		Alarm_akumulatora(92),
		Powrót_akumulatora(93),		
		Alarm_sabotaż(94),				
		Powrót_z_sabotażu(95),
		Alarm_uzbrojony__wysyłane___(96),
		Alarm_rozbrojony__wysyłane___(97),		
		Retransmisja(99),
		
		Linia_1_stan_nieokreślony(100),
		Linia_1_nieaktywna(101),
		Linia_1_alarm_zwarcie(102),
		Linia_1_alarm_rozwarcie(103),
		Linia_1_alarm_zamknięcie_styku(104),
		Linia_1_alarm_otwarcie_styku(105),
		Linia_1_alarm_upłynął_czas_na_reset(106),
		
		Linia_2_stan_nieokreślony(110),
		Linia_2_nieaktywna(111),
		Linia_2_alarm_zwarcie(112),
		Linia_2_alarm_rozwarcie(113),
		Linia_2_alarm_zamknięcie_styku(114),
		Linia_2_alarm_otwarcie_styku(115),
		Linia_2_alarm_upłynął_czas_na_reset(116),
		
		Linia_3_stan_nieokreślony(120),
		Linia_3_nieaktywna(121),
		Linia_3_alarm_zwarcie(122),
		Linia_3_alarm_rozwarcie(123),
		Linia_3_alarm_zamknięcie_styku(124),
		Linia_3_alarm_otwarcie_styku(125),
		Linia_3_alarm_czas_minął(126),
		
		Linia_4_stan_nieokreślony(130),
		Linia_4_nieaktywna(131),
		Linia_4_alarm_zwarcie(132),
		Linia_4_alarm_rozwarcie(133),
		Linia_4_alarm_zamknięcie_styku(134),
		Linia_4_alarm_otwarcie_styku(135),
		Linia_4_alarm_czas_minął(136),
		
		Linia_5_stan_nieokreślony(140),
		Linia_5_nieaktywna(141),
		Linia_5_alarm_zwarcie(142),
		Linia_5_alarm_rozwarcie(143),
		Linia_5_alarm_zamknięcie_styku(144),
		Linia_5_alarm_otwarcie_styku(145),
		Linia_5_alarm_czas_minął(146),
		
		Linia_6_stan_nieokreślony(150),
		Linia_6_nieaktywna(151),
		Linia_6_alarm_zwarcie(152),
		Linia_6_alarm_rozwarcie(153),
		Linia_6_alarm_zamknięcie_styku(154),
		Linia_6_alarm_otwarcie_styku(155),
		Linia_6_alarm_czas_minął(156),
		
		Linia_7_stan_nieokreślony(160),
		Linia_7_nieaktywna(161),
		Linia_7_alarm_zwarcie(162),
		Linia_7_alarm_rozwarcie(163),
		Linia_7_alarm_zamknięcie_styku(164),
		Linia_7_alarm_otwarcie_styku(165),
		Linia_7_alarm_czas_minął(166),
		
		Linia_8_stan_nieokreślony(170),
		Linia_8_nieaktywna(171),
		Linia_8_alarm_zwarcie(172),
		Linia_8_alarm_rozwarcie(173),
		Linia_8_alarm_zamknięcie_styku(174),
		Linia_8_alarm_otwarcie_styku(175),
		Linia_8_alarm_czas_minął(176),
		
		Wyjście_1_załączone(180),
		Wyjście_2_załączone(181),
		
		Wyjście_1_wyłączone(190),
		Wyjście_2_wyłączone(191),
		
		/**
		 * Fallback returned by get for codes with no entry. No record can carry this value, since
		 * id is only eight bits wide.
		 */
		Nierozpoznane(65535);
		
		private int code;
		RecordId(int value) {
			code = value;
		}
		public int getCode() {
			return code;
		}
		/**
		 * Linear scan over all constants. A code without a match, e.g. 84, yields Nierozpoznane
		 * rather than null, so the switch in getInfo never receives null.
		 */
		public static RecordId get(int value) {
			for(RecordId id : RecordId.values())
				if(id.code == value)
					return id;
			return Nierozpoznane;
		}
		/**
		 * True for 90..179, covering supply, tamper, sent arm/disarm, Retransmisja and all line
		 * events; outputs from 180 up are excluded. getInfo uses the same range.
		 */
		public static boolean isAlarm(int code) {
			if(code >= Alarm_braku_zasilania.code && code < Wyjście_1_załączone.code)
				return true;
			return false;
		}
	}
	
	/**
	 * Base added to the 16-bit offset carried in Wysyłka_alarmu data to form the address of the
	 * referenced record. It must agree with the address values given to Record, or LocateAddr
	 * finds nothing.
	 */
	public static long DB_Start = 0x08012000;
	public static long readoutAddress = 0;
	
	public static class Record {
		public long address;
		public long timestamp;
		/**
		 * Packed word: the event code sits in the low 8 bits and the running index in the bits
		 * above.
		 */
		public long idxid;
		public long idx;
		public int id;
		public long data;
		public long crc;	
		/**
		 * Set once in the constructor; the fields are public, so changing them later does not
		 * update this flag.
		 */
		public boolean crcOk;
		
		
		public Record(long address, long timestamp, long idxid, long data, long crc) {
			this.address = address;
			this.timestamp = timestamp;
			this.idxid = idxid;
			// The unsigned shift keeps idx non-negative; e.g. idxid 0x00012A47 gives idx 0x12A
			// (298) and id 0x47 (71, Test_okresowy).
			this.idx = idxid >>> 8;
			this.id = (int) (idxid & 0xff);
			this.data = data;
			this.crc = crc;	
			
			 // sprawdź crc
			if(RecordId.isAlarm(id) || id == RecordId.Test_okresowy.code /* alarmy i testy dwuczłonowe mają swoje crc na 2 calle */) {				 
				long crc1 = CRC.calc(0xffffffffl, timestamp); 
				crc1 = CRC.calc(crc1, idxid);
				crc1 = CRC.calc(crc1, 0xffffffffl); // crc dla wylosowanego retransmisyjnego zdarzenia 
				crc1 = crc1 & 0xffff;
				long crc2 = 0xffff; // fill w stosunku do crc dla pierwszej połowy pakietu (lub wylosowanego)
				if((data & 0xffff0000l) != 0xffff0000l) {
					crc2 = CRC.calc(0xffffffffl, timestamp); 
					crc2 = CRC.calc(crc2, idxid);
					crc2 = CRC.calc(crc2, data);
					crc2 = crc2 & 0xffff;					
				}
				long x = (crc2 << 16) | crc1;
				crcOk = (x == crc);
			} else if(RecordId.get(id) == RecordId.Wysyłka_alarmu) { // "alarm" retransmisyjny
				long crc1 = CRC.calc(0xffffffffl, timestamp); 
				crc1 = CRC.calc(crc1, idxid);
				// Same two-part layout, but the first CRC already includes the low 16 bits of data
				// (the record offset), with only the top half forced to ones.
				crc1 = CRC.calc(crc1, data | 0xffff0000l); // crc dla wylosowanego (nie wysyłanego) zdarzenia 
				crc1 = crc1 & 0xffff;
				long crc2 = 0xffff; // fill w stosunku do crc dla pierwszej połowy pakietu (lub wylosowanego)
				if((data & 0xffff0000l) != 0xffff0000l) {
					crc2 = CRC.calc(0xffffffffl, timestamp); 
					crc2 = CRC.calc(crc2, idxid);
					crc2 = CRC.calc(crc2, data);
					crc2 = crc2 & 0xffff;					
				}
				long x = (crc2 << 16) | crc1;
				crcOk = (x == crc);	
			} else if(RecordId.get(id) == RecordId.Odebrany_kod || RecordId.get(id) == RecordId.Odebrany_kod_do_retransmisji) {
				long crc1 = CRC.calc(0xffffffffl, timestamp); 
				crc1 = CRC.calc(crc1, idxid);
				crc1 = CRC.calc(crc1, data); 
				crc1 = crc1 & 0xffff;
				// Only the upper half of the stored CRC word is checked; getInfo prints the lower
				// half as a count and a time for received codes.
				long x = (crc >> 16) & 0xffff;
				crcOk = (x == crc1);	
			} else {
				// Every other event uses one full 32-bit CRC over the three words, compared
				// without masking.
				long x = CRC.calc(0xffffffffl, timestamp); 
				x = CRC.calc(x, idxid);
				x = CRC.calc(x, data); 
				crcOk = (x == crc);
			}
		}
		/**
		 * A record counts as empty when its four content words are all ones; address is not
		 * checked.
		 */
		public boolean isEmpty() {
			if(timestamp == 0xffffffffl && idxid == 0xffffffffl && data == 0xffffffffl && crc == 0xffffffffl)
				return true;
			return false;
		}
		/**
		 * Expects at least five words in the order address, timestamp, idxid, data, crc; a shorter
		 * array throws ArrayIndexOutOfBoundsException.
		 */
		public Record(long[] data) {
			this(data[0], data[1], data[2], data[3], data[4]);
		}
		/**
		 * Splits a received code into fields: bit 0 retransmission, bit 25 test, bits 10-11 plus
		 * bit 24 the 3-bit system, bits 16-23 the data byte, bits 26-30 the BCH check and bit 31
		 * parity. Both checks are recomputed and reported as ok or złe.
		 */
		public String radioDecode(long code) {
			long ret = (code & 1);
			long type = (code >> 25) & 1;
			long system = ((code >> 10) & 3) | ((code >> 22) & 4);
			// Code bits 1-9 move to sender bits 4-12, and code bits 12-15 fill sender bits 0-3;
			// e.g. code 0x0000F002 gives sender 0x1F.
			long sender = ((code << 3) & 0x1ff0) | ((code >> 12) & 0xf);
			long data = (code >> 16) & 0xff;
			long bch = (code >> 26) & 0x1f;
			long parity = (code >> 31) & 1;
			
			// The 26 data bits are reversed so that code bit 0 lands in buf bit 31. They are then
			// shifted out MSB first over 26 steps, XORing the constant whenever a one leaves. The
			// result is reversed back, and its low 5 bits are compared with bch.
			long buf = (Long.reverse(code & 0x3ffffffl) >> 32) & 0xffffffffl;		
			for(int i=0; i<26;i++) {
				boolean t = (buf & 0x80000000l) != 0;
				buf = (buf << 1) & 0xffffffffl;
				if(t) buf ^=0x28000000l;
				buf &= 0xffffffffl;
			}
			long cbch = (Long.reverse(buf) >> 32) & 0xffffffffl;
			cbch = cbch & 0x1f;
			
			// Counts the set bits among code bits 0-30 and keeps the lowest bit of the count, for
			// comparison with bit 31.
			long cparity = 0;
			for(int i=0;i<31;i++)
				if((code & (1 << i) ) != 0)				
					cparity += 1;
			cparity = cparity &1;
			
			return String.format("sys:%d id:%d dane:%02x test:%d retr.:%d bch:%x %s par:%d %s", 
					system, sender, data, type, ret, bch, 
					(bch == cbch)?"ok":"złe", parity,
					(parity == cparity)?"ok":"złe");
		}
		/**
		 * Every branch returns. Non-alarm codes that reach the default branch come back as the
		 * data word in hex.
		 */
		public String getInfo() {
			RecordId rid = Database.RecordId.get(id);
			switch(rid) {
			case Reset: 			
				return Database.resetInfo(data); 
			case Przestawienie_zegara: return "Nowy czas: " + Time.sec2Time(data);
			case Zmiana_konfiguracji: return "CRC konf: " + String.format("%08x", data);
			// The low byte of data picks the source (0-7 lines, 8 supply, 9 battery, anything else
			// tamper), and the top 16 bits give the seconds; e.g. 0x003C0002 yields "Linia 3 na
			// 60s".
			case Linia_wyciszona: {
					int line = (int) (data & 0xff); 
					int time = (int) ((data >> 16) & 0xffff);
					return ((line<8)?("Linia " + (line+1)):
						(line==8)?("zasilanie"):(line==9)?("bateria"):("sabotaż")) + " na " + time + "s";
				}
			case Linia_aktywna_po_wyciszeniu: {
					int line = (int) (data & 0xff); 
					// The top 16 bits count the changes ignored while the line was silenced.
					int drop = (int) ((data >> 16) & 0xffff);
					return ((line<8)?("Linia " + (line+1)):
						(line==8)?("zasilanie"):(line==9)?("bateria"):("sabotaż")) + ", zignorowano " + drop + " zmian";
				}
			// Byte 2 of data (x) holds a 2-bit status and a 6-bit sent count, and byte 3 (y) holds
			// the total. Together, the top 16 bits are the seconds added to timestamp. E.g.
			// 0x03420000 gives status 1, count 2 and total 3, so the text reads "alarm przerwał
			// wysyłkę", the time is timestamp+834, and "wysłano 2/3" follows. A y of 0 means the
			// send was cancelled.
			case Test_okresowy: {								
					if(data == 0xffffffffl)
						return "rozpoczęto wysyłkę";
					String cap; 
					int x = (int) (data & 0xff0000) >> 16;
					int y = (int) (data & 0xff000000) >> 24;
					if(y > 0) {
						int status = (x >> 6) & 3;
						cap = (status == 0)?"zakończono wysyłkę ":(status == 1)?"alarm przerwał wysyłkę ":"test przerwał wysyłkę ";
						cap = cap + Time.sec2Time(timestamp + ((data & ~0xffffl) >> 16));
						cap = cap + String.format(" wysłano %d/%d", x&0x3f, y);
					} else {
						cap = "anulowano wysyłkę " + Time.sec2Time(timestamp + ((data & ~0xffffl) >> 16));
						cap += ", linia wyciszona";
					}
					return cap;
				}
			case Reset_ADC: return "";
			case Wysyłka_alarmu: {
					String cap = "";
					// The low 16 bits of data are an offset from DB_Start; e.g. 0x0040 points at
					// DB_Start+0x40.
					long addr = (data & 0xffff) + DB_Start;
					Record alarm = LocateAddr(addr);
					
					if(alarm != null) {
						cap += String.format("Idx %d ", alarm.idx);
					}
					cap += String.format("(@%08x)",  addr);
					if(alarm != null) {
						cap += " \"" + Database.RecordId.get(alarm.id).toString().replace('_', ' ') + "\"";
					}
					
					// A top half of 0xffff means no send result has been written yet, so no count
					// is shown.
					if(((data & 0xffff0000l) >> 16) != 0xffff) {
						int x = (int) (data & 0xff0000) >> 16;
						int y = (int) (data & 0xff000000) >> 24;
						if(y > 0) {
							cap += String.format(" wysłano %d/%d", x, y);
						} else {
							cap += " anulowano wysyłkę, wyciszenie";
						}
					}
					
					return cap;
				}
			case Linia_1_alarm_otwarcie_styku:
			case Linia_1_stan_nieokreślony:
			case Linia_1_nieaktywna:
			case Linia_1_alarm_zwarcie:
			case Linia_1_alarm_rozwarcie:
			case Linia_1_alarm_zamknięcie_styku:
			case Linia_1_alarm_upłynął_czas_na_reset:
			case Linia_2_stan_nieokreślony:
			case Linia_2_nieaktywna:
			case Linia_2_alarm_zwarcie:
			case Linia_2_alarm_rozwarcie:
			case Linia_2_alarm_zamknięcie_styku:
			case Linia_2_alarm_otwarcie_styku:
			case Linia_2_alarm_upłynął_czas_na_reset:
			case Linia_3_stan_nieokreślony:
			case Linia_3_nieaktywna:
			case Linia_3_alarm_zwarcie:
			case Linia_3_alarm_rozwarcie:
			case Linia_3_alarm_zamknięcie_styku:
			case Linia_3_alarm_otwarcie_styku:
			case Linia_3_alarm_czas_minął:			
			case Linia_4_stan_nieokreślony:
			case Linia_4_nieaktywna:
			case Linia_4_alarm_zwarcie:
			case Linia_4_alarm_rozwarcie:
			case Linia_4_alarm_zamknięcie_styku:
			case Linia_4_alarm_otwarcie_styku:
			case Linia_4_alarm_czas_minął:
			case Linia_5_stan_nieokreślony:
			case Linia_5_nieaktywna:
			case Linia_5_alarm_zwarcie:
			case Linia_5_alarm_rozwarcie:
			case Linia_5_alarm_zamknięcie_styku:
			case Linia_5_alarm_otwarcie_styku:
			case Linia_5_alarm_czas_minął:
			case Linia_6_stan_nieokreślony:
			case Linia_6_nieaktywna:
			case Linia_6_alarm_zwarcie:
			case Linia_6_alarm_rozwarcie:
			case Linia_6_alarm_zamknięcie_styku:
			case Linia_6_alarm_otwarcie_styku:
			case Linia_6_alarm_czas_minął:
			case Linia_7_stan_nieokreślony:
			case Linia_7_nieaktywna:
			case Linia_7_alarm_zwarcie:
			case Linia_7_alarm_rozwarcie:
			case Linia_7_alarm_zamknięcie_styku:
			case Linia_7_alarm_otwarcie_styku:
			case Linia_7_alarm_czas_minął:
			case Linia_8_stan_nieokreślony:
			case Linia_8_nieaktywna:
			case Linia_8_alarm_zwarcie:
			case Linia_8_alarm_rozwarcie:
			case Linia_8_alarm_zamknięcie_styku:
			case Linia_8_alarm_otwarcie_styku:
			case Linia_8_alarm_czas_minął:
			case Alarm_braku_zasilania:
			case Powrót_zasilania:
			case Alarm_akumulatora:
			case Powrót_akumulatora:
			case Alarm_sabotaż:
			case Powrót_z_sabotażu:
			case Alarm_uzbrojony__wysyłane___:
			case Alarm_rozbrojony__wysyłane___:
			case Retransmisja:
			// Named alarm events, and codes such as 84 that get maps to Nierozpoznane, land here;
			// isAlarm then decides on the raw id.
			default:
				// zakres zdarzeń alarmowych, także kody nierozpoznane z tego zakresu
				if(RecordId.isAlarm(id)) {
					if(data == 0xffffffffl)
						return "nie wysłano";
					if(data == 0xffff)
						return "zdarzenie nie wysyłane";
					if((data & ~0xffffl) != 0xffff0000l) {
						if((data & 0xffff) != 0)
							return "zakończono wysyłkę " + Time.sec2Time(timestamp + ((data & ~0xffffl) >> 16));
						return "anulowano wysyłkę " + Time.sec2Time(timestamp + ((data & ~0xffffl) >> 16));
					}
					return "rozpoczęto wysyłkę";
				}
				return String.format("%08x", data);
			case Odebrany_kod_do_retransmisji:
			case Odebrany_kod:
				// When the low half of the CRC word has been written, its low byte and its second
				// byte times ten are appended; e.g. 0x0305 adds " 5/30s".
				return radioDecode(data) + ((crc & 0xffff) != 0xffff?( ( " " + (crc & 0xff) + "/" + (((crc >> 8) & 0xff) * 10) + "s")):(""));
			case Wyjście_1_załączone:
			case Wyjście_2_załączone:
				return "Ustawiony czas: " + data + "s";
			case Wyjście_1_wyłączone:
			case Wyjście_2_wyłączone:
				return "Czas trwania: " + data + "s";
			}		
		}
	}
	/**
	 * Adds a label for each of bits 26-31 set in reg, each followed by "; "; returns an empty
	 * string when none of them is set.
	 */
	public static String resetInfo(long reg) {
		String s = "";
		if((reg & 0x4000000) != 0) s += "PIN; ";
		if((reg & 0x8000000) != 0) s += "POR/PDR; ";
		if((reg & 0x10000000) != 0) s += "software; ";
		if((reg & 0x20000000) != 0) s += "independent watchdog; ";
		if((reg & 0x40000000) != 0) s += "window watchdog; ";
		if((reg & 0x80000000l) != 0) s += "low-power; ";
		
		return s;
	}
	
	/**
	 * Keyed by idx, so iteration runs in index order, and a record with a repeated idx replaces
	 * the earlier one.
	 */
	public static SortedMap<Long, Record> records = new TreeMap<Long, Database.Record>();		
	public static void add(Record record) {
		records.put(record.idx, record);		
	}
	/**
	 * Linear scan in idx order that returns the first record at addr, or null; every
	 * Wysyłka_alarmu description runs this scan.
	 */
	public static Record LocateAddr(long addr) {
		for(Record r : records.values()) {
			if(r.address == addr)
				return r;
		}
		return null;
	}
}
