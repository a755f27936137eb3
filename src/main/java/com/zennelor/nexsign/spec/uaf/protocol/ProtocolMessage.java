package com.zennelor.nexsign.spec.uaf.protocol;

import com.zennelor.nexsign.spec.uaf.common.Message;

/**
 * A UAF request or response: a message that starts with an operation header.
 */
public interface ProtocolMessage extends Message {

    /**
     * Returns the header with which this message starts.
     */
    OperationHeader getOperationHeader();
}
