/*
 * Holds a parsed ALARM command: header strings from the message's value object and, for
 * insertAlarm, one row map per array element, keyed by the element's index. It always reports
 * BridgeCommand.ALARM and MessageType.COMMAND, and exposes rows only through getAlarmDataMap.
 */
package app.message;

import app.settings.AppSettings.BridgeCommand;
import app.settings.AppSettings.MessageType;

import java.util.Collections;
import java.util.Map;

public class AlarmMessage implements BridgeMessage {
	
	private final String actionName;
	private final int version;
	private final String callbackFn;
	private final String cipherKey;
	/**
	 * startDate, endDate and count are kept for toString only; the parser also copies the two
	 * dates into each row.
	 */
	private final String startDate;
	private final String endDate;
	private final String count;
	private final String pId;
	private final Map<String, Map<String, String>> alarmDataMap;
	
	/**
	 * Argument order differs from field order: the dates and count come before pId and cipherKey,
	 * matching the parser's call.
	 */
	public AlarmMessage(String actionName, int version, String callbackFn, String startDate, String endDate, String alarmCount, String pId, String cipherKey, Map<String, Map<String, String>> alarmDataMap) {
		this.actionName = actionName;
		this.callbackFn = callbackFn;
		this.startDate = startDate;
		this.endDate = endDate;
		this.count = alarmCount;
		this.pId = pId;
		this.cipherKey = cipherKey;
		this.alarmDataMap = alarmDataMap;
		this.version = version;
	}

	@Override
	public BridgeCommand getFunctionType() {
		return BridgeCommand.ALARM;
	}

	@Override
	public MessageType getMessageType() {
		return MessageType.COMMAND;
	}

	/**
	 * Empty, because alarm data is two levels deep: the rows are in getAlarmDataMap.
	 */
	@Override
	public Map<String, String> getDataMap() {
		return Collections.emptyMap();
	};


	public String getActionName() {
		return actionName;
	}

	public String getCallbackFn() {
		return callbackFn;
	}


	public String getCipherKey() {
		return cipherKey;
	}
	
	/**
	 * Outer keys are row indexes as text, starting at "0"; the map is returned as held, not
	 * copied.
	 */
	public Map<String, Map<String, String>> getAlarmDataMap() {
		return alarmDataMap;
	}
	
	public String getPId() {
		return this.pId;
	}

	@Override
	public String toString() {
		return "AlarmMessage{" +
				"actionName='" + actionName + '\'' +
				", callbackFn='" + callbackFn + '\'' +
				", startDate='" + startDate + '\'' +
				", endDate='" + endDate + '\'' +
				", count='" + count + '\'' +
				", pId='" + pId + '\'' +
				", cipherKey='" + cipherKey + '\'' +
				", dataMap=" + alarmDataMap +
				'}';
	}
}
