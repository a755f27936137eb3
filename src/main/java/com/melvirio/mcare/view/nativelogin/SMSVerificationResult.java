/*
 * Immutable result of an SMS verification. All seven fields are final, set once in the
 * constructor, and exposed only through getters.
 */
package com.melvirio.mcare.view.nativelogin;

public class SMSVerificationResult {
	private final String name;
	private final String birthDate;
	private final boolean under14Yn;
	private final String mobileNo;
	private final String ci;
	private final String di;
	private final String gender;

	/**
	 * Arguments are stored as given, with no null or format checks. under14Yn is a primitive flag,
	 * read through isUnder14Yn.
	 */
	public SMSVerificationResult(String name, String birthDate, boolean under14Yn, String mobileNo, String ci, String di, String gender) {
		this.name = name;
		this.birthDate = birthDate;
		this.under14Yn = under14Yn;
		this.mobileNo = mobileNo;
		this.ci = ci;
		this.di = di;
		this.gender = gender;
	}

	public String getBirthDate() {
		return birthDate;
	}

	public String getCi() {
		return ci;
	}

	public String getDi() {
		return di;
	}

	public String getGender() {
		return gender;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public String getName() {
		return name;
	}

	public boolean isUnder14Yn() {
		return under14Yn;
	}
}
