/*
 * Boolean checks on form strings, built on a trim-based blank test and regex searches; a null
 * argument throws wherever the blank test runs.
 */
package app.mcare;

import java.util.regex.Pattern;

public class InputValidator {

  private boolean isBlank(String value) {
    return "".equals(value.trim());
  }

  private boolean matchesPattern(String pattern, String value) {
    return Pattern.compile(pattern).matcher(value).find();
  }

  public boolean isValidName(String name) {
    return !isBlank(name) ? matchesPattern("(^[A-Z가-힣\\s]*$)", name) : false;
  }

  public boolean isValidPhoneNumber(String number) {
    // find is unanchored, so any run of 10 or 11 digits anywhere passes, for example "tel
    // 01012345678".
    return !isBlank(number) ? matchesPattern("(\\d{3})(\\d{3,4})(\\d{4})", number) : false;
  }

  public boolean isValidBirthDate(String number) {
    // Also unanchored and without a blank check, so "1234567" passes because it contains six
    // digits.
    return matchesPattern("(\\d{6})", number);
  }

  public boolean isSevenDigits(String number) {
    return number.length() == 7;
  }

  // An SMS code: six digits.
  public boolean isValid(String code) {
    return code.matches("\\d{6}");
  }

  public boolean isNotEmpty(String body) {
    return !isBlank(body);
  }
}
