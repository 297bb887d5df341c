/*
 * Byte ring buffer in which readIdx == writeIdx means empty, so one slot always stays unused and
 * capacity is length-1. Writes that exceed the free space drop the oldest unread bytes. Every
 * instance method is synchronized, so writers and readers on different threads see consistent
 * indices. Static helpers print blocks as hex or escaped text through XPrintF.
 */
package util;

import static util.XPrintF.xprintf;
import static util.XPrintF.xprintfn;

import java.awt.Color;

public class CircularBuffer {
	private byte buffer[];
	private int writeIdx;
	private int readIdx;
	
	public CircularBuffer(int len){
		if(len<=0){
			xprintfn("Circular buffer: invalid length: %d", len);
		}else{
			buffer = new byte[len];
		}
	}
	
	public synchronized void add(byte[] block, int cnt){
		if(block==null || cnt<=0) return;
		// Free space with one slot held back: length 8, readIdx 2, writeIdx 5 gives (2-5-1+8)%8 =
		// 4 free slots (5, 6, 7 and 0).
		int free = (readIdx-writeIdx-1+buffer.length)%buffer.length;
		int blkSource=0;
		// Each pass fills up to the array end and wraps. With length 8, writeIdx 6 and cnt 5, 2
		// bytes go to 6..7, then writeIdx becomes 0 and the remaining 3 land at 0..2, leaving
		// writeIdx at 3.
		while(writeIdx+cnt-blkSource > buffer.length){
			int cpyLen = buffer.length - writeIdx;
			System.arraycopy(block, blkSource, buffer, writeIdx, cpyLen);
			blkSource+=cpyLen;
			writeIdx=0;
		}
		int cpyLen = cnt-blkSource;		
		System.arraycopy(block, blkSource, buffer, writeIdx, cpyLen);
		writeIdx = (writeIdx+cpyLen) % buffer.length;
		// When more came than was free, the oldest unread bytes were overwritten, so reading
		// starts after the newest byte.
		if(cnt > free) readIdx = (writeIdx+1)%buffer.length;
	}
	
	public synchronized byte[] peek(){
		byte blk[];
		if(readIdx == writeIdx){
			blk = new byte[0];
		}else if(readIdx < writeIdx){
			int len = writeIdx - readIdx;
			blk = new byte[len];
			System.arraycopy(buffer, readIdx, blk, 0, len);
		}else{
			// Wrapped case: the bytes from readIdx to the array end come first, followed by those
			// from 0 up to writeIdx.
			int len1 = buffer.length - readIdx; int len2 = writeIdx;
			blk = new byte[len1+len2];
			System.arraycopy(buffer, readIdx, blk, 0, len1);
			System.arraycopy(buffer, 0, blk, len1, len2);
		}
		return blk;
	}
	public synchronized byte[] get(){
		byte[] blk = peek();
		// Consumes everything pending by moving the read index up to the write index.
		readIdx = writeIdx;
		return blk;
	}
	public synchronized Integer peekByte(){
		if(readIdx == writeIdx) return null;
		// Masked to 0..255; null, not -1, signals empty.
		Integer b = buffer[readIdx] & 0xFF;
		return b;
	}
	public synchronized Integer getByte(){
		if(readIdx == writeIdx) return null;
		Integer b = peekByte();
		readIdx = (readIdx+1)%buffer.length;
		return b;
	}
	
	/**
	 * Dumps the whole backing array, stale slots included, not just the unread bytes.
	 */
	public synchronized void print(){
		CircularBuffer.print(buffer, Color.BLACK);
	}
	
	public static synchronized void print(byte[] block,  Color c){
		if(block.length==0) return;
		for(byte b: block){
			xprintf(c, "%02x", b&0xFF);
		}
		xprintfn(" ");
	}

	public static synchronized void printText(byte[] block,  Color c){
		if(block.length==0) return;
		String s = "";
		for(byte b: block){
			int v = b & 0xFF;
			// Printable ASCII, LF and CR pass through, zero becomes {0}, anything else becomes
			// {hex}; for example, bytes 41 00 1B print as A{0}{1b}.
			if(v>=0x20 && v<0x7F || v == '\n' || v=='\r')
				s += (char)v;
			else
				if(v==0)
					s+= "{0}"; 
				else
					s+= String.format("{%02x}", b&0xFF);
		}
		xprintf(c, false, "%s", s);
	}
	
	public static synchronized void printText(byte[] block){
		printText(block, Color.BLACK);
	}
	
	/**
	 * These overloads write through the given XPrintF instance instead of the static xprintf.
	 */
	public static synchronized void print(XPrintF x, byte[] block, Color c){
		if(block.length==0) return;
		for(byte b: block){
			x.printf(c, "%02x", b&0xFF);
		}
		x.printfn(" ");
	}

	public static synchronized void printText(XPrintF x, byte[] block, Color c){
		if(block.length==0) return;
		String s = "";
		for(byte b: block){
			int v = b & 0xFF;
			if(v=='\n' || v == '\r' || v>=0x20 && v<0x7F )
				s += (char)v;
			else
				if(v==0)
					s+= "{0}"; 
				else
					s+= String.format("{%02x}", b&0xFF);
		}
		x.printf(c, false, "%s", s);
	}
	
	public static synchronized void printText(XPrintF x, byte[] block){
		printText(x, block, Color.BLACK);
	}
}
