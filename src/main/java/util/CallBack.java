package util;

/**
 * Called back once a background job, such as opening a port, has finished.
 */
public interface CallBack {
	public void call();
}
