/* Stand-in for the host framework's exception for a record that no longer exists. */
package taiji.snappy.webcore.exception;

public class NoRecordFoundException extends Exception {

	public NoRecordFoundException(String message) {
		super(message);
	}
}
