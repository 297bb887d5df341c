/*
 * Runs the command/response exchange with the device. Tasks are sent one at a time from the head
 * of taskQueue and retired when a packet whose resp equals the head's seq arrives, or when the
 * task times out. run drains packets that ComInputParser queued, routes them through
 * processInputPacket, tops up an empty task queue with polling chosen by the selected tab, then
 * calls sendTasks and waits up to 100 ms. taskQueue is locked on its own monitor because other
 * threads, such as ComTransport's open routine, also queue tasks.
 */
package ctrl;

import java.awt.Color;
import java.awt.Component;
import java.util.Deque;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

import ctrl.ComTask.TaskId;

import ui.BasicOptionPanel;
import ui.EventsPanel;
import ui.InputPanel;
import ui.PowerPanel;
import ui.RadioPanel;

import util.XPrintF;

public class ComEngine implements Runnable {
	
	public boolean autoUpdateInputs = false;
	public boolean autoReadRecords = false;
	public boolean autoRadioMonitor = false;
	
	/**
	 * Gates the 500 ms tab polling in run; run sets it true when it starts, so a stop made before
	 * that is overwritten.
	 */
	private AtomicBoolean constantRefreshing = new AtomicBoolean(true);

	public void startRefreshing() { constantRefreshing.set(true); }
	public void stopRefreshing()  { constantRefreshing.set(false); } 


	/**
	 * Only the head task is ever sent or matched against responses, so tasks run strictly in turn;
	 * a persistent task stays at the head after it responds or times out.
	 */
	public Deque<ComTask> taskQueue = new LinkedList<>(); 


	
	/**
	 * A packet answers the head task only when that task's seq is non-zero and equals the packet's
	 * resp. For example, head seq 7 and incoming resp 7 parses the response and removes the task
	 * unless persist is set. Any other packet is handled as unsolicited, by its decoded type.
	 */
	public synchronized void processInputPacket(Packet packet) {
		synchronized (taskQueue) {
			ComTask task = taskQueue.peekFirst();
			if(task != null && task.packet.seq != 0 && task.packet.seq == packet.resp) {
				synchronized (XPrintF.class) {
					// handle responses
					if(MAIN.showAll) XPrintF.xprintfn("\nResponse %d to query %d task %s received", packet.seq, packet.resp, task.id.toString());
					task.state = ComTask.TaskState.RESP_RECEIVED;
					task.parseResponse(packet);
					if(!task.persist) taskQueue.remove();
				}
			} else {
				Packet.Type type = Packet.Type.decode(packet.type);
				if(MAIN.showAll) XPrintF.xprintfn("\nUnsolicited packet %d type %s received", packet.seq, type.toString());
				switch(type) {
				case RecordsData:
					// Unsolicited record data is parsed by a throwaway READ_RECORDS task, the same
					// parser a requested read uses.
					new ComTask(TaskId.READ_RECORDS).parseResponse(packet);
					break;
				case BootOk:
					MAIN.deviceWasReset();
					break;
				default: 
					break;
				}
			}
		}
	}
	
	

	@Override
	public void run() {
		startRefreshing();
		
		while(MAIN.running) {

			// ---------------------------------------------------------------------
			//   Process all queued packets
			// ---------------------------------------------------------------------
			while(!ComInputParser.inputPacketQueue.isEmpty()) {
				Packet packet = ComInputParser.inputPacketQueue.pollFirst();
				processInputPacket(packet);
				if(MAIN.frame != null) MAIN.frame.repaint();
			}


			
			// ---------------------------------------------------------------------
			//   Queue Ping, if nothing else to do
			// ---------------------------------------------------------------------
			if(taskQueue.peekFirst() == null && MAIN.comOk) {
				if(MAIN.paramsValid == false) {
					readParams();
					System.out.println("readParams");
				} else  {
						// Limited to one round per 500 ms, and lastPingTime starts at 0, so the
						// first round runs at once. The tasks follow the selected tab, with PING
						// for tabs not listed.
						if(System.currentTimeMillis() - lastPingTime > 500 && constantRefreshing.get() == true){
							int idx = MAIN.mainPanel.tabs.getSelectedIndex();
							Component component = MAIN.mainPanel.tabs.getComponentAt(idx);
							if (component instanceof BasicOptionPanel) {
								queueTask(new ComTask(TaskId.BASIC_STATUS));
								queueTask(new ComTask(TaskId.POWER_STATUS));
								queueTask(new ComTask(TaskId.READ_RADIO_CONFIG));
							} else
							if (component instanceof InputPanel) {
								queueTask(new ComTask(TaskId.ALARM_LINES_STATUS));
								queueTask(new ComTask(TaskId.READ_ALARM_LINES_CONFIG));
								queueTask(new ComTask(TaskId.READ_TRIGGER_LEVELS));
							} else
							if (component instanceof PowerPanel) {
								queueTask(new ComTask(TaskId.POWER_STATUS));
							} else
							if (component instanceof RadioPanel) {
								queueTask(new ComTask(TaskId.RADIO_STATUS));
								queueTask(new ComTask(TaskId.READ_RADIO_CONFIG));
								queueTask(new ComTask(TaskId.READ_RADIO_CODES));
							} else
							if (component instanceof EventsPanel) {
								queueTask(new ComTask(TaskId.READ_RADIO_CODES));
							} else {
								queueTask(new ComTask(TaskId.PING));
							}
							lastPingTime = System.currentTimeMillis();
						}

					// Not limited by the 500 ms check, so it is queued on every cycle that finds
					// the queue empty while the tab at index 2 is selected.
					if(autoUpdateInputs && MAIN.mainPanel.tabs.getSelectedIndex() == 2) {
						queueTask(new ComTask(TaskId.ALARM_LINES_STATUS));
					}

					if(autoReadRecords) {
						queueTask(TaskId.READ_RECORDS);
					}
					
					if(autoRadioMonitor) {
						queueTask(TaskId.RADIO_STATUS);
					}

				}
			}
			
			sendTasks();

			// Returns early when ComInputParser notifies this monitor after queueing a complete
			// packet.
			synchronized (ComInputParser.inputPacketQueue) { 
				try { ComInputParser.inputPacketQueue.wait(100); } catch (InterruptedException e) {}
			} 
			
		}
		XPrintF.xprintfn("COM processor thread stopped");
	}
	
	


	long lastPingTime;
	
	/**
	 * Queues a fetch for only the first invalid group, then returns, so groups are requested one
	 * per empty-queue cycle. paramsValid is set only when a pass finds every group valid.
	 */
	public void readParams() {
		for(MAIN.ParamGroup g : MAIN.paramGroups) {
			if(!g.valid) {
				// request param fetch
				if(MAIN.showAll) XPrintF.xprintfn(Color.MAGENTA, "READ PARAMS %s", g.taskId.toString());
				queueTask(new ComTask(g.taskId));
				return;
			}
		}
		MAIN.paramsValid = true;
	}



	public void queueTask(ComTask task) {
		synchronized (taskQueue) {
			taskQueue.add(task);
		}
	}

	public void queueTask(TaskId taskId) {
		synchronized (taskQueue) {
			taskQueue.add(new ComTask(taskId));
		}
	}
	

	
	/**
	 * A QUEUED head is sent and timestamped. A SENT head is checked for timeout: sent at 1000 ms
	 * with timeout 300, it times out at a check made at 1301 ms, runs processTimeout, and is
	 * dropped unless persist is set.
	 */
	public void sendTasks() {
		synchronized (taskQueue) {
			ComTask task = taskQueue.peekFirst();
			if(task == null) return;
			if(task.state  == ComTask.TaskState.QUEUED) {
				MAIN.packetSender.send(task.packet);
				task.state = ComTask.TaskState.SENT;
				task.sendTime = System.currentTimeMillis();
			} else if(task.state == ComTask.TaskState.SENT) {
				if(System.currentTimeMillis() - task.sendTime > task.timeout) {
					XPrintF.xprintfn(Color.red, "Task timeout");
					task.state = ComTask.TaskState.RESP_TIMEOUT;
					task.processTimeout();
					if(task.persist) System.out.println("task persist: " + task.id);
					if(!task.persist) taskQueue.remove();
				}
			}
		}
	}
}
