/*
 * Runs a list of IOAction steps in order, as a state machine that retries. Each step is sent and
 * then waits for a packet; its respond result decides whether to advance, resend or finish.
 * Failures and timeouts both count against retryMax. Each react call keeps stepping itself with
 * Cont until the state stops changing, and it returns true once the run has ended.
 */
package ctrl;

import java.awt.Color;
import java.util.List;

import util.Common;
import util.XPrintF;

// boiler plate state machine for simple upgrade processing steps with timeouts

public class IOProcessor<T> {
	
	static final boolean debug = false;
	
	enum State { Init, Send, Wait, Respond, Timeout, Abort, Success }
	State state = State.Init;
	
	enum Action { NoChange, Next, Repeat, Prev, Fail, Success }
	
	enum Event { Init, Packet, Timeout, Cont }
	
	public static class IOAction<T> {
		public void send(T data) {}
		public Action respond(T data) { return Action.Next; }
		public void timeout(T data) {}
	}
	
	List<IOAction<T>> actions;
	IOAction<T> currentAction;
	int actionIdx;
	
	int retryCnt;
	int retryMax = 3;
	
	public IOProcessor(List<IOAction<T>> actions) {
		this.actions = actions;
	}
	
	/**
	 * Example: from Init with two actions, one call moves Init to Send to Wait and returns false.
	 * A Packet event then moves Wait to Respond; on Next, the second action is sent. A Timeout
	 * event forces the Timeout state whatever the current one is.
	 */
	public boolean react(Event event, T data) {
		
		State startState = state;
		
		if(event == Event.Timeout) {
			state = State.Timeout;
		}
		
		switch(state) {
		case Init: 
			// An empty list finishes at once without touching the panel.
			if(actions.size() == 0) return true;
			System.out.println("UPGRADE STARTED");
			MAIN.mainPanel.upgradePanel.setStatus("Ładowanie firmware'u w toku - nie odłączaj nadajnika",  new Color(0, 160, 0));
			MAIN.mainPanel.upgradePanel.setUpgradeButtonEnabled(false);
			currentAction = actions.get(actionIdx);
			state = State.Send;
			break;
		case Send:
			currentAction.send(data);
			state = State.Wait;
			break;
		case Wait: 
			if(event == Event.Packet) state = State.Respond;
			break;
		case Respond:
			Action action = currentAction.respond(data);
			switch(action) {
			case Next:
				retryCnt = 0;
				actionIdx++;
				if(actionIdx >= actions.size()) {
					state = State.Success;
					retryCnt = 0;
					break;
				}
				currentAction = actions.get(actionIdx);
				state = State.Send;
				break;
			case Repeat: 
				retryCnt = 0;
				state = State.Send;
				break;
			case Fail:
				// retryCnt is compared before it is incremented, so with retryMax 3 the first
				// three failures resend and the fourth aborts; Next and Repeat reset the count.
				if(retryCnt++ < retryMax) {
					state = State.Send;
				} else {
					state = State.Abort;
				}
				break;
			case Success:
				state = State.Success;
				break;
			}			
			break;
		case Timeout:
			currentAction.timeout(data);
			if(retryCnt++ < retryMax) {
				state = State.Send;
			} else {
				state = State.Abort;
			}
			break;
			
		case Abort:
			XPrintF.xprintfn(Common.colorRed, "UPGRADE FAILED");
			MAIN.mainPanel.upgradePanel.setStatus("Błąd",  Color.RED);
			MAIN.mainPanel.upgradePanel.setUpgradeButtonEnabled(true);
			return true;
		case Success:
			XPrintF.xprintfn(Common.colorGreen, "UPGRADE SUCCESSFUL");
			MAIN.mainPanel.upgradePanel.setStatus("Nowy firmware załadowany pomyślnie",  new Color(0, 160, 0));
			MAIN.mainPanel.upgradePanel.setUpgradeButtonEnabled(true);
			return true;
		}
		
		if(state == startState) return false;
		
		return react(Event.Cont, data);
	}
}
