package com.zennelor.nexsign.client.uaf.asm;

import com.zennelor.nexsign.client.uaf.asm.handlers.TaskListener;

import java.util.List;

/**
 * Implemented by AsmLibActivity so request handlers can return a result or ask the user to pick an
 * account.
 */
public interface AsmLibCallback {
    /**
     * Return message
     * 
     * @param message
     *            : Response message returned to the caller
     */
    void returnMessage(String message);

    /**
     * Request user selection Android UI
     * 
     * @param userNames
     *            : User list for selection
     * @param callback
     *            : Callback run when user is selected
     */
    void requestUserSelection(List<String> userNames, TaskListener callback);

}
