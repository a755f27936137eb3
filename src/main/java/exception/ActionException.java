package exception;

/**
 * A local-database action that can't run, e.g. the patient's database can't be opened with the
 * given key. The message is the error code the page receives.
 */
public class ActionException extends Exception {

	/**
	 * Pass the error code itself, because the page receives the message.
	 */
	public ActionException(String message) {
		super(message);
	}
}
