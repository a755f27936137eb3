package app.mcare;

public class MCareUrls {
  /**
   * mCare Plus 메시지 목록 화면
   */
  public static String getMessageUrl() {
    return "https://portal.example/mobile-ui/message/";
  }

  /**
   * mCare Plus 로그인 화면
   */
  public static String getLoginUrl() {
    // The hospital code is fixed in the query string; webViewIntent opens this URL.
    return "https://portal.example/mobile-ui/login?hospitalCd=11100800";

  }

}
