/*
 * Parses the UAF message in the given OperationArgs and returns the Reg, Auth or Dereg operation
 * for its operation type. As a side effect, it stores that type back into the args.
 */
package com.zennelor.nexsign.client.uaf.client.operation;

import com.zennelor.nexsign.spec.uaf.protocol.UafMessage;

import com.google.common.base.Preconditions;

/**
 * Creates the UAF operation matching the operation type of the given
 * OperationArgs.
 */
public final class OperationFactory {

    /**
     * Null args fail the precondition with IllegalArgumentException. A message that does not parse
     * is also rethrown as IllegalArgumentException, with the raw JSON in the message and the
     * original cause attached.
     */
    public static UafOperation create(OperationArgs args) {
        Preconditions.checkArgument(args != null, "input args is NULL");

        BaseUafOperation operation;

        UafMessage uafMessage;
        try {
            uafMessage = UafMessage.fromJson(args.uafMessage);
        } catch (IllegalArgumentException | IllegalStateException e) {
            throw new IllegalArgumentException(
                    "UafMessage.fromJson(" + args.uafMessage + ") is failed", e);
        }

        // The args object is modified here, so the operation built below sees the same type the
        // factory switched on.
        args.operationType = uafMessage.getOperationType();

        // Only Reg, Auth and Dereg map to operations. Any other type, including ones handled by
        // other operation classes in this package, throws IllegalArgumentException.
        switch (args.operationType) {
            case "Reg":
                operation = new RegistrationOperation(args);
                break;
            case "Auth":
                operation = new AuthenticationOperation(args);
                break;
            case "Dereg":
                operation = new DeregOperation(args);
                break;
            default:
                throw new IllegalArgumentException("Unknown Operation");
        }

        return operation;
    }
}
