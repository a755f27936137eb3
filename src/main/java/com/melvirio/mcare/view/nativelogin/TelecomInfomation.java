/*
 * Lists telecom carriers, each with a display name, a numeric-string code and an SMS validation
 * time, and maps a code back to its constant.
 */
package com.melvirio.mcare.view.nativelogin;

import com.google.gson.annotations.SerializedName;

public enum TelecomInfomation {
  @SerializedName("SKT") SKT("SKT", "1", 3),
  @SerializedName("KT") KT("KT", "2", 3),
  @SerializedName("LGU") LGU("LGU+", "3", 3),
  @SerializedName("SKT_MVNO") SKT_MVNO("SKT 알뜰폰", "5", 3),
  @SerializedName("KT_MVNO") KT_MVNO("KT 알뜰폰", "6", 3),
  @SerializedName("LGU_MVNO") LGU_MVNO("LGU+ 알뜰폰", "7", 3);

  private final String displayName;
  private final String code;
  private final int smsValidationTime;

  TelecomInfomation(String displayName, String code, int smsValidationTime) {
    this.displayName = displayName;
    this.code = code;
    this.smsValidationTime = smsValidationTime;
  }

  public String getDisplayName() {
    return displayName;
  }

  public int getSmsValidationTime() {
    return this.smsValidationTime;
  }

  public String getCode() {
    return code;
  }

  /**
   * Scans values() in order, comparing codes with equals. For example, "3" returns LGU, while an
   * unlisted code such as "4" or a null code returns null.
   */
  public static TelecomInfomation getTelecomInfomation(String code) {
    for (TelecomInfomation e : TelecomInfomation.values()) {
      if (e.getCode().equals(code)) {
        return e;
      }
    }
    return null;
  }
}
