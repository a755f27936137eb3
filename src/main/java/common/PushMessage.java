/*
 * Holds one push message's fields, all kept as strings. Several setters and getters are aliases
 * that write or read the same field under another name, so a caller using either name sees one
 * value.
 */
package common;

import java.io.Serializable;

/**
 * A received message as reported back to the push receiver server (receive and read confirms).
 */
public class PushMessage implements Serializable {

    /**
     * Written by setPushType and read back by both getPnsId and getPnsid.
     */
    private String pnsid;
    private String appId;
    /**
     * Filled through setStatus and returned by getStatusKind.
     */
    private String statusKind;
    private String seqno;
    private String senderCode;
    private String sendDate;
    /**
     * Set through setMessageId and read by both getMessageId and getMessageUniqueKey, so the two
     * getters always agree.
     */
    private String messageUniqueKey;
    private String psid;
    private String cuid;
    private String confirmFlag;
    private String serverUrl;
    private String dbIn;
    private String badgeNo;
    private String pushKey;

    public void setPushType(String pushType) {
        this.pnsid = pushType;
    }

    /**
     * setPackageName and setAppId write the same appId field, so whichever is called last decides
     * what getAppId returns.
     */
    public void setPackageName(String packageName) {
        this.appId = packageName;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setStatus(String status) {
        this.statusKind = status;
    }

    public void setSeqno(String seqno) {
        this.seqno = seqno;
    }

    public void setSenderCode(String senderCode) {
        this.senderCode = senderCode;
    }

    public void setSendDate(String sendDate) {
        this.sendDate = sendDate;
    }

    public void setMessageId(String messageId) {
        this.messageUniqueKey = messageId;
    }

    public void setPsid(String psid) {
        this.psid = psid;
    }

    public void setCuid(String cuid) {
        this.cuid = cuid;
    }

    public String getPnsId() {
        return pnsid;
    }

    public String getPnsid() {
        return pnsid;
    }

    public String getAppId() {
        return appId;
    }

    public String getStatusKind() {
        return statusKind;
    }

    public String getSeqno() {
        return seqno;
    }

    public String getSenderCode() {
        return senderCode;
    }

    public String getSendDate() {
        return sendDate;
    }

    public String getMessageId() {
        return messageUniqueKey;
    }

    public String getMessageUniqueKey() {
        return messageUniqueKey;
    }

    public String getPsid() {
        return psid;
    }

    public String getCuid() {
        return cuid;
    }

    public String getConfirmFlag() {
        return confirmFlag;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getDbIn() {
        return dbIn;
    }

    public String getBadgeNo() {
        return badgeNo;
    }

    public String getPushKey() {
        return pushKey;
    }
}
