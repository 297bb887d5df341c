/*
 * Computes a 32-bit CRC over 32-bit words with polynomial 0x04C11DB7, most significant bit first
 * and without reflection. Two independent running values, one for packets and one for flash, each
 * start at 0xFFFFFFFF and are advanced by feeding one word at a time.
 */
package util;

public  class CRC{
	private static long STM32_polynomial=0x04C11DB7;
	public static long calc(long crc, long data){
	      // The crc is kept in a long, so bits shifted past bit 31 pile up above it. They never
	      // feed back into the bit-31 test, and the final mask removes them.
	      crc^=data;
	      for(int i=0;i<32;i++)
	          if ((crc&0x80000000L)!=0)
	              crc=(crc<<1)^STM32_polynomial;
	          else
	              crc<<=1;
	      return crc&0xFFFFFFFFL;
	}
	
	private long packetCRC;
	private long flashCRC;
	public CRC(){
		resetFlashCRC();
		resetPacketCRC();
	}
	public long addPacketWord(long word){
		packetCRC = (calc(packetCRC, word));
		return packetCRC;
	}
	public long addFlashWord(long word){
		 flashCRC = calc(flashCRC, word);
		 return flashCRC;
	}
	public void resetPacketCRC(){
		packetCRC = (0xFFFFFFFFL);
	}
	public void resetFlashCRC(){
		flashCRC = (0xFFFFFFFFL);
	}
	public long getPacketCRC(){
		return packetCRC;
	}
	public long getFlashCRC(){
		return flashCRC;
	}
}
