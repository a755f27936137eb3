package com.zennelor.nexsign.spec.uma.message;

import com.zennelor.nexsign.spec.uma.registry.Actions;
import com.zennelor.nexsign.spec.uma.registry.Phases;

import com.google.common.base.Preconditions;

/**
 * Base for messages coming back from the server; it carries the context id and a numeric status
 * code set once at construction.
 */
public abstract class UmaReceiveMessage extends UmaMessage {

	private final String contextId;
	private final int umaStatusCode;

	public UmaReceiveMessage(Actions action, Phases phase, String contextId, int umaStatusCode) {
		super(action, phase);
		this.contextId = contextId;
		this.umaStatusCode = umaStatusCode;
	}

	@Override
	public void validate() {
		// Preconditions.checkState is given each condition with its message; both fields are final, so validate
		// depends only on constructor arguments.
		Preconditions.checkState(contextId != null, "contextId is null");
		// A status code of zero is treated as not set, so zero cannot be a valid code here.
		Preconditions.checkState(umaStatusCode != 0, "umaStatusCode is null");
	}

	public String getContextId() {
		return contextId;
	}

	public int getUmaStatusCode() {
		return umaStatusCode;
	}
}
