package fido;

import java.util.Map;

/**
 * Receives the result of a FIDO operation.
 */
public interface FidoCallback {
    /**
     * The keys of resultMap reach the page under their FidoKey.getValue() names.
     */
    void onResult(BioType type, FidoResult result, Map<FidoKey, Object> resultMap);
}
