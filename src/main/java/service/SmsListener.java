package service;

/**
 * What SmsReceiver reports from the SMS Retriever's broadcast.
 */
public interface SmsListener {
    void onSmsReceived(String message);

    void onSmsTimeOut();

    /**
     * The status message from the broadcast, which may be null.
     */
    void onSmsReceivedError(String message);
}
