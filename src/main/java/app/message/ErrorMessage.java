/*
 * Carries an error reported over the bridge, holding only the error text map read by the parser.
 */
package app.message;

import app.settings.AppSettings.BridgeCommand;
import app.settings.AppSettings.MessageType;

import java.util.Map;

public class ErrorMessage implements BridgeMessage {

	private final int version;
    private final Map<String, String> dataMap;
    public ErrorMessage(int version, Map<String, String> dataMap) {
        this.dataMap = dataMap;
        this.version = version;
    }

    @Override
    public BridgeCommand getFunctionType() {
        // Returns null, since an error belongs to no function; getMessageType is the value to
        // branch on.
        return null;
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.ERROR;
    }

	@Override
	public Map<String, String> getDataMap() {
		return this.dataMap;
	}

	@Override
    public String toString() {
        return "ErrorMessage {value : " + dataMap + "}";
    }

}
