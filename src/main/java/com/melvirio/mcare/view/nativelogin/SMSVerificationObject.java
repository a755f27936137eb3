/*
 * Mutable Gson-mapped holder for SMS verification data. Each public field has a @SerializedName
 * equal to its own name, so the JSON keys match the field names. Paired getters and setters read
 * and write those same fields. Fields stay null until they are set or filled by Gson.
 */
package com.melvirio.mcare.view.nativelogin;

import com.google.gson.annotations.SerializedName;

public class SMSVerificationObject {
	@SerializedName("jumin1")
	public String jumin1;

	@SerializedName("jumin2")
	public String jumin2;
	@SerializedName("ciValue")
	public String ciValue;
	@SerializedName("diValue")
	public String diValue;
	@SerializedName("telecomInfomation")
	public TelecomInfomation telecomInfomation;
	@SerializedName("phoneNumber")
	public String phoneNumber;
	@SerializedName("smsRequestSeq")
	public String smsRequestSeq;
	@SerializedName("smsResponseSeq")
	public String smsResponseSeq;
	@SerializedName("currentTime")
	public String currentTime;
	@SerializedName("publicKey")
	public String publicKey;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * Although it is declared after its accessors, getUserName and setUserName read and write this
	 * field.
	 */
	@SerializedName("userName")
	public String userName;


	public void setCiValue(String ciValue) {
		this.ciValue = ciValue;
	}

	/**
	 * The parameter has a different name, but the setter assigns the jumin1 field, which is
	 * serialized as "jumin1".
	 */
	public void setJumin1(String juminNo1) {
		this.jumin1 = juminNo1;
	}

	public void setJumin2(String juminNo2) {
		this.jumin2 = juminNo2;
	}

	public String getJumin1() {
		return this.jumin1;
	}

	public String getJumin2() {
		return this.jumin2;
	}

	public String getCiValue() {
		return ciValue;
	}

	public String getDiValue() {
		return diValue;
	}

	public TelecomInfomation getTelecomInfomation() {
		return telecomInfomation;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getSmsRequestSeq() {
		return smsRequestSeq;
	}

	public String getSmsResponseSeq() {
		return smsResponseSeq;
	}

	public String getCurrentTime() {
		return currentTime;
	}

	public String getPublicKey() {
		return publicKey;
	}

	public void setDiValue(String diValue) {
		this.diValue = diValue;
	}

	public void setTelecomInfomation(TelecomInfomation telecomInfomation) {
		this.telecomInfomation = telecomInfomation;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setSmsRequestSeq(String smsRequestSeq) {
		this.smsRequestSeq = smsRequestSeq;
	}

	public void setSmsResponseSeq(String smsResponseSeq) {
		this.smsResponseSeq = smsResponseSeq;
	}

	public void setCurrentTime(String currentTime) {
		this.currentTime = currentTime;
	}

	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}
}
