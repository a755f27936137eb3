/*
 * Generic command message for every function without a dedicated builder; it keeps whatever
 * function type and value map the parser read.
 */
package app.message;

import app.settings.AppSettings.BridgeCommand;
import app.settings.AppSettings.MessageType;

import java.util.Map;

public class BridgeRequest implements BridgeMessage {

    private final int version;
    private final BridgeCommand functionType;
	private final Map<String, String> valueMap;	
	
	public BridgeRequest(BridgeCommand functionType, int version, Map<String, String> valueMap) {
        this.functionType = functionType;
		this.valueMap = valueMap;
		this.version = version;
	}

    @Override
    public BridgeCommand getFunctionType() {
        // Unlike the dedicated message classes, the function type comes from the constructor
        // rather than being fixed.
        return this.functionType;
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.COMMAND;
    }

	@Override
	public Map<String, String> getDataMap() {
		return this.valueMap;
	}

	@Override
    public String toString() {
        // The label reads CommandMessage, and the version is left out.
        return "CommandMessage{" +
                "function : " + functionType +
                ", valueMap : " + valueMap +
                '}';
    }

}
