/*
 * Queues packets from any thread and writes them to MAIN.transport on its own thread, stamping
 * each with a sequence number and CRC just before it is sent. send wakes the loop through the
 * queue's monitor; otherwise the loop wakes every 500 ms to recheck MAIN.running and the queue.
 */
package ctrl;

import java.util.Deque;
import java.util.concurrent.ConcurrentLinkedDeque;

import util.Common;
import util.XPrintF;

public class PacketSender implements Runnable
{
	// Filled by any thread and emptied on the sender thread.
	public Deque<Packet> outputPacketQueue = new ConcurrentLinkedDeque<Packet>();
	
	public void send(Packet packet){
		outputPacketQueue.add(packet);
		synchronized (outputPacketQueue) 
		{
			outputPacketQueue.notifyAll();
		}
	}

	/**
	 * Runs from 1 to 0xFFFF and then wraps back to 1, so 0 is never sent; only the sender thread
	 * changes it.
	 */
	int sequenceNo = 1;
	
	@Override
	public void run() {
		Packet packet;
		
		while (MAIN.running)
		{
			while (!outputPacketQueue.isEmpty())
			{
				packet = outputPacketQueue.pollFirst();
				if (packet == null) continue;
				packet.assignSeq(sequenceNo);
				
				sequenceNo++;
				if (sequenceNo == 0x10000) sequenceNo = 1;
				
				if (MAIN.showAll) 
					XPrintF.xprintf(Common.colorCyan, "Packet %d, len %d sent: ", packet.seq, packet.getByteArray().length);
				
				MAIN.transport.writeBytes(packet.getByteArray());
			}
			
			synchronized (outputPacketQueue) 
			{
				try 
				{
					outputPacketQueue.wait(500);
				} 
				catch (InterruptedException e) 
				{
				}
			}
		}
		XPrintF.xprintfn("COM sender thread stopped");
	}
}
