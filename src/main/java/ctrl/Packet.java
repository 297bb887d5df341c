/*
 * Builds outgoing frames for the device protocol and parses incoming ones byte by byte. A frame is
 * four marker bytes, an address, two length bytes, a type, a 16-bit sequence, a 16-bit response
 * field, the body and a 32-bit CRC, each multi-byte field low byte first. length counts everything
 * before the CRC. The build methods leave the sequence and CRC zero until assignSeq stamps both.
 * append fills raw from received bytes and checks the CRC on the last one, after which the decode
 * methods read the body from index 12.
 */
package ctrl;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rep.Database;
import rep.Database.Record;
import rep.Parameter;

import util.CRC;
import util.Common;
import util.XPrintF;

public class Packet
{
	public static enum Type
	{ 
		Unknown(0),
		Ok(1),
		Error(2),
		SaveSettings(5),
		RadioExecuteCmd(6), 
		ADCReset(7),
		
		HelloQuerry(10),
		HelloResponse(11),
		
		ParamQuery(20),
		ParamValues(21),   
		
		ReadRecords(30),
		RecordsData(31),  
		
		UpgradePage(0xF0),
		BootloaderCommand(0xF1),
		BootRecord(0xF2),
		BootOk(0xF3);
		
		int idx;
		private Type(int value){
			idx = value;
		}
		
		public int getValue(){
			return idx;
		}		
		
		/**
		 * A linear search; a value that matches no constant decodes as Unknown instead of failing.
		 */
		public static Type decode(int i){
			for (Type t: Type.values())
				if (t.getValue() == i) return t;
			return Unknown;
		}
	}
	
	// set packet start marker value
	public final static int[] MARKER = new int[]{0x1A, 0x55, 0xA5, 0x5A};
	
	public final static boolean debug = false;
	
	/**
	 * Parse state: the header fields read so far, the received CRC, idx as the position of the
	 * next byte, and complete once the fourth CRC byte arrives.
	 */
	int address = -1;
	int length = -1;
	int type = -1;
	int seq = 0;
	int resp = 0;
	long crc = 0;
	int idx = 0;
	boolean complete = false;
	
	List<Integer> raw = new ArrayList<Integer>();
	
	public void buildPacket(Type type){
		buildPacket(type, null);
	}
	
	/**
	 * A null body builds an empty one. Example: a 3-byte body gives length 15, so raw holds 19
	 * bytes with the CRC at indices 15 to 18.
	 */
	public void buildPacket(Type type, List<Integer> bodyList){
		raw = new ArrayList<Integer>();
		
		Integer[] body;
		
		if (bodyList != null)
		{
			body = new Integer[bodyList.size()];
			body = bodyList.toArray(body);
		}
		else
			body = new Integer[0];
		
		address = MAIN.DEVICE_ADDRESS;
		this.type = type.getValue();
		
		length = 12 + (body != null ? body.length : 0);
		
		for (int v: MARKER)
			raw.add(v);
		raw.add(address & 0x0ff);
		int packetLen = (body != null ? body.length : 0) + 12;
		raw.add(packetLen & 0x0ff);
		int packetLenB2 = (packetLen >> 8) & 0x07;
		raw.add(packetLenB2);
		raw.add(this.type & 0x0ff);
		// The sequence and response bytes stay zero until assignSeq writes the sequence.
		raw.add(0);
		raw.add(0);
		raw.add(0);
		raw.add(0);
		if (body != null)
			for (int v: body)
				raw.add(v);
		// CRC placeholder, filled in by assignSeq.
		raw.add(0);
		raw.add(0);
		raw.add(0);
		raw.add(0);
	}
	
	/**
	 * The body is a count followed by each id, low byte first; ParamValues also adds the type byte
	 * and the encoded value. Example: a query for ids 0x0102 and 0x0003 gives 2, 0x02, 0x01, 0x03,
	 * 0x00.
	 */
	public void buildParamPacket(Type type, List<Parameter> params){
		List<Integer> body = new ArrayList<Integer>();
		
		// getByteArray keeps only the low 8 bits, so 256 parameters would go out as a count of 0.
		body.add(params.size());
		
		for (Parameter param: params)
		{
			body.add(param.id & 0x0ff);
			body.add((param.id >> 8) & 0x0ff);
			
			if (type == Type.ParamValues){
				body.add(param.type.getValue());						
				for (int i: param.encode())
					body.add(i);
			}
		}
		
		buildPacket(type, body);
	}
	
	/**
	 * Sets DEVICE_NAME to a fixed 20-character string, then builds the same ParamValues layout as
	 * buildParamPacket for three parameters.
	 */
	public void buildTestParamPacket(){
		Parameter.setStringParam(Parameter.DEVICE_NAME, "12345678901234567890");
		List<Parameter> params = new ArrayList<Parameter>();
		params.add(Parameter.TRIGGER_LEVEL_2EOL_LO);
		params.add(Parameter.DEVICE_NAME);
		params.add(Parameter.TRIGGER_LEVEL_2EOL_HI);
		Type type = Type.ParamValues;
		List<Integer> body = new ArrayList<Integer>();
		
		body.add(params.size());
		
		for (Parameter param: params)
		{
			body.add(param.id & 0x0ff);
			body.add((param.id >> 8) & 0x0ff);
			
			if (type == Type.ParamValues){
				body.add(param.type.getValue());						
				for (int i: param.encode())
					body.add(i);
			}
		}
		
		buildPacket(type, body);		
	}
	
	public void buildBootloaderCommand(long command){
		buildPacket(Type.BootloaderCommand, Common.breakLong(command));
	}
	
	/**
	 * Must follow a build call, since it overwrites indices 8, 9 and length to length + 3. The CRC
	 * is recomputed here because it covers the sequence bytes.
	 */
	public void assignSeq(int seq){
		this.seq = seq;
		raw.set(8, seq & 0x0ff);
		raw.set(9, (seq >> 8) & 0x0ff);
		long crc = calcCRC();
		raw.set(length, (int) (crc & 0x0ff));
		raw.set(length + 1, (int) ((crc >> 8) & 0x0ff));
		raw.set(length + 2, (int) ((crc >> 16) & 0x0ff));
		raw.set(length + 3, (int) ((crc >> 24) & 0x0ff));
	}
	

	/**
	 * Covers raw from the address byte up to the CRC, with the marker excluded, as little-endian
	 * 32-bit words starting from 0xFFFFFFFF. Example: length 15 covers 11 bytes as three words,
	 * the last padded with one zero. Returns -1 when raw is longer than a full frame.
	 */
	private long calcCRC(){
		if (raw.size() > length + 4) return -1; 
		
		byte[] ba = new byte[length];
		int i = 0;
		for (int v: raw){
			if (i > 3) ba[i - 4] = (byte) (v & 0x0ff);
			i++;
		}
		
		// ba also received the four CRC bytes; zeroing them supplies the padding for a tail that
		// does not fill a word.
		i = length - 4;
		
		while (i < ba.length) {
			ba[i] = 0;
			i++;
		}
		
		long ccrc = 0xffffffffL;
		for (i = 0; i < ba.length - 4; i+= 4){
			long k = 
					(ba[i] & 0x0ffL) | 
					((ba[i + 1] & 0x0ffL) << 8) | 
					((ba[i + 2] & 0x0ffL) << 16) | 
					((ba[i + 3] & 0xffL) << 24);
			ccrc = CRC.calc(ccrc, k);
		}
		
		return ccrc;
	}
	
	/**
	 * Returns false for a wrong marker byte or a byte past the frame, without resetting the parse
	 * state. On the last CRC byte it returns whether the CRC matches.
	 */
	public boolean append(int byteValue){
		boolean res = true;
		raw.add(byteValue);
		
	    switch (idx){
	    case 0: //start marker
	    case 1: //start marker
	    case 2: //start marker
	    case 3: //start marker
	    	if (byteValue != MARKER[idx]) res = false;
	    	break;
	    case 4: 
	      address = byteValue;
	      break;
	    case 5: 
	      length = byteValue;
	      break;
	    case 6: 
	      // Only two bits of the second byte count, so lengths run from 0 to 1023; 0x2C, 0x01
	      // gives 300.
	      length |= (byteValue & 0x03) << 8;
	      break;
	    case 7: 
	      type = byteValue;
	      break;
	    case 8: 
	  	  seq = byteValue;
	  	  break;
	    case 9: 
	  	  seq |= byteValue << 8;
	  	  break;
	    case 10: 
	  	  resp = byteValue;
	  	  break;
	    case 11: 
	  	  resp |= byteValue << 8;
	  	  break;
	    default:
	      // A byte past the CRC is rejected; a byte from index 12 up to length is body and is only
	      // stored in raw.
	      if (idx >= length + 4){
	          res = false;
	      }else if (idx >= length){
			// The mask undoes sign extension when a byte of 0x80 or more is shifted into bit 31.
			crc |= (0x0ffffffffL & (byteValue << ((idx - length) << 3)));
	      	if (idx == length + 3){
	      		complete = true;
	      		long ccrc = calcCRC();
	      		// These returns skip idx++, so idx stays on the last CRC byte.
	      		if (ccrc == crc) return true;
	      		else return false;
	      	}
	      }
	      break;
	    }
	    idx++;
	    return res;
	}
	
	public byte[] getByteArray(){
		int i = 0;
		byte[] ba = new byte[raw.size()];
		for (int v: raw){
			ba[i++] = (byte) (v & 0xff);		
		}
		return ba;
	}
	
	/**
	 * Returns 0 when every parameter decoded and 0xff when there is no count byte. Otherwise it
	 * returns the index of the parameter that failed plus one, so a failed first one is not 0. A
	 * decode result of 0 counts as an error, and any other result is the number of bytes consumed.
	 */
	public int decodeParamValues() {
		if ((raw.size() < 12 + 1)) return 0xff;
		int idx = 12;
		int cnt = raw.get(idx++);
		int res;
		
		for (int i = 0; i < cnt; i++)
		{
			// Parameter.decode gets the rest of raw and the absolute offset, and its result moves
			// idx to the next parameter.
			res = Parameter.decode(raw.subList(idx, raw.size()), idx);
			if (res == 0){
				XPrintF.xprintfn(Color.red, "Parameter %d decode error", i);
				return i + 1;
			}
			idx += res;
		}
		
		return 0;
	}
	
	/**
	 * The body is a count, then five 4-byte words (20 bytes) per record, then a 4-byte readout
	 * address; a zero address leaves Database.readoutAddress unchanged. Example: count 2 puts
	 * records at indices 13 to 52 and the address at 53 to 56. A frame with no count byte or too
	 * few bytes returns null, and the short case also logs an error.
	 */
	public List<Record> decodeEventData(){
		try
		{
			if ((raw.size() < 12 + 1)) return null;
			int idx = 12;
			int cnt = raw.get(idx++);
			List<Record> records = Arrays.asList(new Record[ cnt ]);
			
			for (int i = 0; i < cnt; i++)
			{
				long[] data = new long[5];
				for (int j = 0; j < 5; j++)
				{
					data[j] = Common.buildLong(raw.subList(idx, idx + 4));
					idx += 4;
				}
				records.set(i, new Record( data ));
			}
			
			long addr = Common.buildLong(raw.subList(idx, idx + 4));
			if (addr != 0) Database.readoutAddress = addr;
			
			return records;
		}
		catch (IndexOutOfBoundsException e){
			XPrintF.xprintfn(Color.red, "Record packet processing error, out of bounds exception!");
			return null;
		}		
	}
	
	/**
	 * Word i of the body, counted from index 12 without skipping any count byte.
	 */
	public long getWord(int i){
		return Common.buildLong(raw.subList(12 + i * 4, 16 + i * 4));
	}
}
