/*
 * Wraps a Swing background job so it can be cancelled and waited for. doInBackground raises a
 * volatile running flag around the subclass's backgroundTask, then clears it and wakes waiters on
 * every exit path, while cancelAndWaitTillStopped cancels and then polls that flag. done runs
 * afterwards on the event thread, fetches the outcome, prints any suppressed exceptions and hands
 * the result to taskDone.
 */
package util;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

public abstract class AdvWorker extends SwingWorker<Void,Void>{
    private volatile boolean running;
    public void cancelAndWaitTillStopped() {
		this.cancel(true);
		// The timed wait wakes at least every 100 ms, so a missed notifyAll only delays the loop;
		// interrupts are swallowed and polling goes on. If the task never started, running is
		// still false and this returns at once.
		while (running) {
			try {
				synchronized (this) {
					wait(100);
				}
			} catch (InterruptedException e) {
			}
		}
	}

    abstract public Void backgroundTask() throws InterruptedException;
    @Override
    protected Void doInBackground() {
		Void res = null;
		try {
			// Cancellation is checked before running is set, so a task cancelled before it started
			// never marks itself running.
			if (isCancelled()) throw new InterruptedException();
			running = true;
			res = backgroundTask();
		} catch (InterruptedException e) {
			running = false;
			synchronized (this) {
				notifyAll();
			}
			return res;
		} catch (Throwable e) {
			running = false;
			synchronized (this) {
				notifyAll();
			}
			throw e;
		}
		running = false;
		synchronized (this) {
			notifyAll();
		}
		return res;
	}
	void reportSupressed(Exception e, boolean rethrow){
		if(e.getSuppressed().length>0)
			System.err.println(e.getSuppressed().length+" Supressed Exceptions!");
		for(Throwable t : e.getSuppressed()){
			System.err.println("Supressed: "+t.getMessage());
			t.printStackTrace(System.err);
		}
		if(rethrow){
			if(e.getSuppressed().length>0)
				throw new RuntimeException(e.getSuppressed()[e.getSuppressed().length-1]);
		}
	}
    protected void done() {
		Void res = null;
		try {
			res = get();
		} catch (CancellationException e){//Task Cancelled
			reportSupressed(e, true);
		} catch (ExecutionException e) {
			reportSupressed(e, false);
			throw new RuntimeException(e.getCause());
		} catch (Exception e) {
			reportSupressed(e, false);
			throw new RuntimeException(e);
		}
		taskDone(res);
		synchronized (this) {
			notifyAll();
		}
	}

	abstract public void taskDone(Void res);
}
