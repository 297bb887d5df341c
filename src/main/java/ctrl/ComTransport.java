/*
 * Owns the jssc serial port. run opens it with the configured name, baud and parity, and registers
 * a reader that passes every received block to ComInputParser.process. It then marks the state
 * OPEN and queues a PING with the engine. On a SerialPortException the state becomes ERROR
 * instead, but the buffer is still created and the optional callback still runs. The write paths
 * log port errors rather than throw them.
 */
package ctrl;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;

import ctrl.ComTask.TaskId;

import jssc.SerialPort;
import jssc.SerialPortEvent;
import jssc.SerialPortEventListener;
import jssc.SerialPortException;

import util.CallBack;
import util.CircularBuffer;
import util.Common;
import util.XPrintF;

public class ComTransport implements Runnable {

	public static final int DEFAULT_INPUT_BUFFER_SIZE = 16 * 1024;

	public static final int DEFAULT_COM_PARITY = 0;

	public static enum Parity { Brak, Nieparzysty, Parzysty };

	public static enum State { CLOSED, OPENING, OPEN, ERROR }

	public static Integer[] BaudRates = new Integer[] { 9600, 14400, 19200, 28800, 38400, 56000, 57600, 115200, 128000, 256000, 1000000 };

	public CallBack callback;
	public SerialPort serialPort;
	public String com = "COM30";
	public int baud = 1000000;
	public int parity = DEFAULT_COM_PARITY;
	public State comState = State.CLOSED;
	int bufferSize = DEFAULT_INPUT_BUFFER_SIZE;
	CircularBuffer buffer;

	/**
	 * Runs on jssc's event thread; if readBytes fails, the error is logged and nothing is parsed
	 * for that event.
	 */
	class SerialPortReader implements SerialPortEventListener {
		public void serialEvent(SerialPortEvent event) {
			if (event.isRXCHAR()) {
				try {
					byte[] block = serialPort.readBytes();
					if (block != null && block.length > 0){
						ComInputParser.process(block);
					}
				} catch (SerialPortException ex) {
					XPrintF.xprintfn("Port reader exception:" + ex.toString());
				}
			}
		}
	}

	public ComTransport(String com, int baud) {
		this.baud = baud;
		this.com = com;
	}
	
	public ComTransport(String com, int baud, CallBack callback) {
		this.baud = baud;
		this.com = com;
		this.callback = callback;
	}

	@Override
	public synchronized void run() {
		serialPort = new SerialPort(com);
		comState  = State.OPENING;
		try {

			serialPort.openPort();
			// Always 8 data bits and 1 stop bit. Parity 0 maps to none, 1 to odd, and any other
			// value to even.
			serialPort.setParams(baud, SerialPort.DATABITS_8, SerialPort.STOPBITS_1,
						parity==0 ? SerialPort.PARITY_NONE :
							(parity==1) ? SerialPort.PARITY_ODD :
								SerialPort.PARITY_EVEN);

			XPrintF.xprintfn("Port " + com + " open");
			int mask = SerialPort.MASK_RXCHAR;
			serialPort.setEventsMask(mask);
			serialPort.addEventListener(new SerialPortReader());

			XPrintF.xprintfn("Connection Successful!");
			
			comState = State.OPEN;
			// Queues a PING so the engine exchanges a packet as soon as the port is open.
			MAIN.comEngine.queueTask(TaskId.PING);


		} catch (SerialPortException ex) {
			// just display exception error
			XPrintF.xprintfn("E: " + ex.toString());
			comState = State.ERROR;
		}
		buffer = new CircularBuffer(bufferSize);
		if(callback != null) callback.call();
	}




	/**
	 * Reports the lost connection to MAIN before closing the port, and closes only a port that is
	 * still open.
	 */
	public void closeCom() {
		comState = State.CLOSED;
		MAIN.connectionLost();
		if (serialPort != null &&  serialPort.isOpened()) {
			try {
				serialPort.closePort();
				XPrintF.xprintfn(serialPort.getPortName() + " closed");
			} catch (SerialPortException e) {
				XPrintF.xprintfn("Exception while closing COM Port:" + e);
			}
		}
	}

	/**
	 * Shares this object's monitor with run and writeString, so a write waits for an open in
	 * progress to finish and two writes never interleave.
	 */
	public synchronized void writeBytes(byte[] ba) {
		if (MAIN.showAll) {
			StringBuilder sb = new StringBuilder();
			sb.append("{");
			for (byte b : ba) {
				sb.append(String.format("%02x", b));
			}
			sb.append("}");
			XPrintF.xprintfn(Common.colorComOut, sb.toString());
		}
		if(serialPort == null) {
			XPrintF.xprintfn(Color.RED, "Serial port closed");
			return;
		}
		try {
			serialPort.writeBytes(ba);
		} catch (SerialPortException e) {
			XPrintF.xprintfn(Color.RED, "Serial port exception when writing");
		}
	}

	
	public synchronized void writeString(String s) {
		XPrintF.xprintfn(Common.colorComOut, s);
		if(serialPort == null) {
			XPrintF.xprintfn(Color.RED, "Serial port closed");
			return;
		}
		try {
			serialPort.writeString(s);
		} catch (SerialPortException e) {
			XPrintF.xprintfn(Color.RED, "Serial port exception when writing");
		}
	}
	/**
	 * Same as isOpen, so a port in OPENING or ERROR state is not active.
	 */
	public boolean isActive() {
		return isOpen();
	}
	
	public boolean isOpen() {
		if(comState == State.OPEN) return true;
		return false;
	}

	public State getState() {
		return comState;
	}
	
	
	
	/**
	 * Sends each byte with its own writeInt call; failures are logged, so callers never receive an
	 * IOException.
	 */
	public class ComOutputStream extends OutputStream {
		@Override
		public void write(int arg0) throws IOException {
			if(serialPort == null) {
				XPrintF.xprintfn(Color.RED, "Serial port closed");
				return;
			}
			try {
				serialPort.writeInt(arg0);
			} catch (SerialPortException e) {
				XPrintF.xprintfn(Color.RED, "Serial port exception when writing");
			}			
		}
	}
	public ComOutputStream getOutputStream() {
		return new ComOutputStream();
	}
	
	public CircularBuffer getBuffer() {
		return buffer;
	}
	
	
	public void close() {
		closeCom();
	}
}
