/*
 * Stand-in for Prolific's PL2303 USB serial driver (not served by a registry; it drives a
 * device): no USB printer is ever attached, so it is never connected and every transfer fails.
 */
package tw.com.prolific.driver.pl2303;

public class PL2303Driver {

	public boolean isConnected() {
		return false;
	}

	/** Returns the bytes written, or -1: no device. */
	public int write(byte[] buffer) {
		return -1;
	}

	/** Returns the bytes read, or -1: no device. */
	public int read(byte[] buffer) {
		return -1;
	}

	public void end() {
	}
}
