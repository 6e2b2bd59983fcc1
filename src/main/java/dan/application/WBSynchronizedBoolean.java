package dan.application;

/**
 * Ein Wahrheitswert, der von mehreren Threads gelesen und gesetzt wird.
 */
public class WBSynchronizedBoolean {
	private boolean iBoolean;

	public WBSynchronizedBoolean(boolean pBoolean) {
		iBoolean = pBoolean;
	}

	public synchronized boolean getBoolean() {
		return iBoolean;
	}

	public synchronized void setBoolean(boolean pBoolean) {
		iBoolean = pBoolean;
	}
}
