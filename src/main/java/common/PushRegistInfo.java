/*
 * Collects the values of one registration as strings, mostly through setters. Several setters are
 * aliases that overwrite the same field. The getters return what was last stored, or the device
 * type's fixed starting value.
 */
package common;

import java.io.Serializable;

/**
 * A registration request for the push receiver server ("regist_push_info", "upns_checkon_info").
 */
public class PushRegistInfo implements Serializable {

    private String appId;
    private String cuid;
    private String cname;
    private String deviceId;
    /**
     * Starts as "A", and no method of this class changes it, so getDeviceType returns "A".
     */
    private String deviceType = "A";
    private String psid;
    /**
     * Three setters (setPnsId, setPushType, setApiType) overwrite this one field, so the last of
     * them called decides what getPnsid returns.
     */
    private String pnsid;
    private String serverUrl;
    private String restartInterval;
    private String timeout;
    private String version;
    private String policy;
    private String oldPsid;
    private String newPsid;
    private String keyDummy;

    /**
     * Alias of setAppId: both write appId.
     */
    public void setPackageName(String packageName) {
        this.appId = packageName;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setCuid(String cuid) {
        this.cuid = cuid;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setPsid(String psid) {
        this.psid = psid;
    }

    /** PNSID: GCM, UPNS or UPNC. */
    public void setPnsId(String pnsid) {
        this.pnsid = pnsid;
    }

    public void setPushType(String pushType) {
        this.pnsid = pushType;
    }

    public void setApiType(String apiType) {
        this.pnsid = apiType;
    }

    /**
     * Stored in serverUrl, which getServerUrl returns.
     */
    public void setReceiverServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void setRestartInterval(String restartInterval) {
        this.restartInterval = restartInterval;
    }

    public void setTimeout(String timeout) {
        this.timeout = timeout;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setPolicy(String policy) {
        this.policy = policy;
    }

    public void setOldPsid(String oldPsid) {
        this.oldPsid = oldPsid;
    }

    public void setNewPsid(String newPsid) {
        this.newPsid = newPsid;
    }

    public String getAppId() {
        return appId;
    }

    public String getCuid() {
        return cuid;
    }

    public String getCname() {
        return cname;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getPsid() {
        return psid;
    }

    public String getPnsid() {
        return pnsid;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getKeyDummy() {
        return keyDummy;
    }
}
