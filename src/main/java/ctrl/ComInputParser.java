/*
 * Splits the raw serial byte stream into console text and Packet frames. In Text state, bytes are
 * echoed until one equals the first marker byte. After that, each byte goes to Packet.append until
 * the packet rejects a byte or reports it is complete. A complete packet is pushed onto
 * inputPacketQueue and the queue's monitor is notified to wake ComEngine. All parse state is
 * static, so there is one stream for the whole program.
 */
package ctrl;

import java.util.Deque;
import java.util.concurrent.ConcurrentLinkedDeque;

import util.Common;
import util.XPrintF;

public class ComInputParser {

	
	public static final boolean debug = false;

	static enum State {Text, Packet};

	static State state = State.Text;
	
	static final boolean DEBUG = false;

	public static Packet packet;
	
	// Filled on the port's event thread and emptied on the engine thread.
	public static Deque<Packet> inputPacketQueue = new ConcurrentLinkedDeque<>();


	// print a text+packets dump as it is combined from input chars
	static class TextBuilder {
		StringBuilder sb = new StringBuilder();
		boolean packet = false; 
		boolean braceOpen = false;
		public void print() {
			if(braceOpen) sb.append("}");
			braceOpen = false;
			if(sb.length()==0) return;
			
			if(MAIN.showAll || !packet) {
				XPrintF.printf(packet ? Common.colorOrange : Common.colorBlue, false, sb.toString());
			}
			
			sb = new StringBuilder();
		}
		/**
		 * Switching between text and packet bytes flushes the pending run, so each printed chunk
		 * has one colour. Text control bytes other than LF and CR are shown as hex in braces, so
		 * byte 7 prints as {07}.
		 */
		public void append(Integer byteValue, boolean packet) {
			if(byteValue  == null)  return;
			
			if(this.packet != packet) {
				print();
				this.packet = packet;
			}
			
			if(packet) {
				if(!braceOpen) { 
					sb.append("{");
					braceOpen = true;
				}
				sb.append(String.format("%02x", byteValue));
			} else {
				if(byteValue < 32 && byteValue != 10 && byteValue != 13) {
					if(!braceOpen) sb.append("{");
					braceOpen = true;
					sb.append(String.format("%02x", byteValue));
				} else {
					if(braceOpen) sb.append("}");
					braceOpen = false;
					sb.append(String.format("%c", byteValue));
				}
			}
		}
	}
	static TextBuilder tb = new TextBuilder();


    
	public static void process(byte[] inputBytes) {
		if(inputBytes==null) return;

        for (byte input : inputBytes) {
            Integer byteValue = (int) input & 0xFF;

			if(state == State.Text) {
				if(byteValue == Packet.MARKER[0]) {
					// start of packet potentially detected
					tb.print();
					packet = new Packet();
					if(packet.append(byteValue)) state = State.Packet;
				}
			} else {
				// A rejected byte drops the partial packet and is then echoed as text.
				if (!packet.append(byteValue)) {	// invalid packet
					state = State.Text;
				} else {
					if(packet.complete) {
						tb.append(byteValue, true);
						tb.print();
						inputPacketQueue.add(packet);
						synchronized (inputPacketQueue) { inputPacketQueue.notifyAll(); }
						packet = new Packet();
						// Set to null because the final byte was already added to the dump as a
						// packet byte; append ignores null.
						byteValue = null;
					}
				}
			}
			tb.append(byteValue, state == State.Packet);
		}
		tb.print();
	}

}
