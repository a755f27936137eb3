/*
 * Holds a parsed ACTION command: the action name, the callback name and a data map whose keys the
 * parser has already renamed to column names where it could. It always reports
 * BridgeCommand.ACTION and MessageType.COMMAND.
 */
package app.message;

import app.settings.AppSettings.BridgeCommand;
import app.settings.AppSettings.MessageType;

import java.util.Map;

public class ActionMessage implements BridgeMessage {

	private final String actionName;
	/**
	 * Kept only for toString; no getter returns it.
	 */
	private final int version;
	private final String callbackFn;
	private final Map<String, String> dataMap;
	
	public ActionMessage(String actionName, int version, String callbackFn, Map<String, String> dataMap) {
		this.actionName = actionName;
		this.version = version;
		this.callbackFn = callbackFn;
		this.dataMap = dataMap;
	}

	@Override
	public BridgeCommand getFunctionType() {
		return BridgeCommand.ACTION;
	}

	@Override
	public MessageType getMessageType() {
		return MessageType.COMMAND;
	}
	
	@Override
	public Map<String, String> getDataMap() {
		// Returns the map given to the constructor itself, so changes through it are seen by every
		// holder.
		return this.dataMap;
	}

	public String getActionName() {
		return this.actionName;
	}
	
	public String getCallbackFn() {
		return this.callbackFn;
	}

	@Override
	public String toString() {
		return "ActionMessage [actionName=" + actionName + ", version=" + version + ", callbackFn=" + callbackFn
				+ ", dataMap=" + dataMap + "]";
	}

}
