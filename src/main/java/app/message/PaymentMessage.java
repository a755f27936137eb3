/*
 * Holds a parsed PAYMENT command: action name, payment channel, callback and the "actionValue"
 * entries keyed as they arrived. It always reports BridgeCommand.PAYMENT and MessageType.COMMAND.
 */
package app.message;

import app.settings.AppSettings.BridgeCommand;
import app.settings.AppSettings.KonChannel;
import app.settings.AppSettings.MessageType;

import java.util.Map;

public class PaymentMessage implements BridgeMessage {

	private final String actionName;
	private final int version;
	/**
	 * paymentType and callbackFn have no getters; only toString shows paymentType.
	 */
	private final KonChannel paymentType;
	private final String callbackFn;
	private final Map<String, String> dataMap;
	
	public PaymentMessage(String actionName, int version, KonChannel paymentType, String callbackFn, Map<String, String> dataMap) {
		this.actionName = actionName;
		this.version = version;
		this.paymentType = paymentType;
		this.callbackFn = callbackFn;
		this.dataMap = dataMap;
	}

	@Override
	public BridgeCommand getFunctionType() {
		return BridgeCommand.PAYMENT;
	}

	@Override
	public MessageType getMessageType() {
		return MessageType.COMMAND;
	}
	
	@Override
	public Map<String, String> getDataMap() {
		// Returns the same map the parser built, without a copy.
		return this.dataMap;
	}

	public String getActionName() {
		return this.actionName;
	}

	@Override
	public String toString() {
		return "PaymentMessage [actionName=" + actionName + ", paymentType=" + paymentType + ", dataMap=" + dataMap
				+ "]";
	}

}
