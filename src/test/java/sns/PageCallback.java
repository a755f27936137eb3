/*
 * Captures one SNS result for a test to inspect. The FUNCTION_NAME entry goes to functionName, and
 * every other entry goes into json with its key lowercased, next to signupType and success.
 */
package sns;

import org.json.JSONObject;

import java.util.Map;

/** Builds the page's callback JSON from an SNS result the way WebMessageHandler's SnsResultCallback does. */
public class PageCallback implements SnsCallback {
    public String functionName;
    public JSONObject json;

    @Override
    public void onResult(SignupType signupType, SnsResult result, Map<SnsKey, String> response) {
        try {
            json = new JSONObject().put("signupType", signupType.toString()).put("success", result.getValue());
            // Each key is matched by its name through SnsKey.valueOf, so a key named AB_CD is
            // stored in json as ab_cd.
            for (Object key : response.keySet()) {
                String k = String.valueOf(key);
                if ("FUNCTION_NAME".equals(k)) {
                    functionName = response.get(SnsKey.valueOf(k));
                } else {
                    json.put(k.toLowerCase(), response.get(SnsKey.valueOf(k)));
                }
            }
        } catch (Exception e) {
            // JSON errors become an AssertionError, so a broken callback fails the test instead of
            // vanishing.
            throw new AssertionError(e);
        }
    }
}
