/*
 * Serializable holder for a push send request. Lombok generates a getter and setter for each
 * String field, and no field is validated, so any of them may be null.
 */
package common;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * A message the device asks the push receiver server to send ("send_msg_info").
 */
@Getter
@Setter
public class MessageRegistInfo implements Serializable {

    private String serverUrl;
    private String psid;
    private String pnsid;
    private String cuid;
    private String appId;
    private String message;
    private String soundFile;
    private String badgeNo;
    private String priority;
    /**
     * The reservation date is kept as plain text, and its format is not checked here.
     */
    private String reserveDate;
    private String type;
    private String ext;
    private String senderCode;
    private String isPublicPush;
    private String serviceCode;
}
