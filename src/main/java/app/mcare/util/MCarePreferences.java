package app.mcare.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.HashMap;
import java.util.Map;

import app.logging.Logger;

/**
 * 세션 처리를 위한 별도의 Preference 처리
 */
public class MCarePreferences {
	/**
	 * Every accessor in this class reads and writes this single file in private mode (mode 0), so
	 * keys from all callers share one namespace.
	 */
	private final static String SHARED_PREFERENCES_NAME = "MCARE_PREF";

	private static boolean initialized = false;
	private static MCarePreferences instance;

	private final Context context;

	private MCarePreferences(final Context context){
		this.context = context;
	}

	public static MCarePreferences getInstance(final Context context){
		// The first Context passed in is kept for the life of the process, and later Context
		// arguments are ignored. There is no synchronization, so two first calls racing on
		// different threads can each build an instance.
		if( !initialized ){
			initialized = true;
			instance = new MCarePreferences(context);
		}

		return instance;
	}

	private String getRecentMsgDt(final String recentMsg){
		// The key is the domain plus "_recent_msg_dt". It returns null when no date has been
		// stored, and setRecentMsg treats null as "accept any date".
		return context.getSharedPreferences(SHARED_PREFERENCES_NAME, 0).getString(recentMsg + "_recent_msg_dt", null);
	}

	public boolean putValue(String key, String value){
		final SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES_NAME, 0);
		final Editor ed = prefs.edit();
		ed.putString(key, value);
		// commit() writes synchronously and returns false when the write fails. Callers on the
		// main thread block until the disk write finishes.
		return ed.commit();
	}

	/**
	 * <code>key</code>에 해당하는 값을 반환합니다.
	 *
	 * @return <code>key</code>에 해당하는 값
	 */
	public String getDeviceToken() {
		final SharedPreferences prefs = this.context.getSharedPreferences(SHARED_PREFERENCES_NAME, 0);
		final String token = prefs.getString("device_token", null);
		return token;
	}

	/**
	 * <code>key</code>에 해당하는 값을 반환합니다.
	 *
	 * @return <code>key</code>에 해당하는 값
	 */
	public String getDeviceUuid(){
		final SharedPreferences prefs = this.context.getSharedPreferences(SHARED_PREFERENCES_NAME, 0);
		final String deviceUUID = prefs.getString("deviceUUID", "");
		return deviceUUID;
	}

	/**
	 * <code>key</code>에 해당하는 값을 반환합니다.
	 *
	 * @return <code>key</code>에 해당하는 값
	 */
	public String getExternalUserId(String externalUserId){
		final SharedPreferences prefs = this.context.getSharedPreferences(SHARED_PREFERENCES_NAME, 0);


		// The second check repeats the first, so any non-null argument selects the per-user key.
		// For "abc" the key is "externalUserId_abc".
		if(externalUserId != null && !externalUserId.equals(null)){
			return prefs.getString("externalUserId" + "_" + externalUserId, "");
		} else {
			return prefs.getString("externalUserId", "");

		}
	}



	public Boolean isFirst(){
		final SharedPreferences prefs = this.context.getSharedPreferences(SHARED_PREFERENCES_NAME, 0);
		final Boolean isFirst = prefs.getBoolean("isFirst", true);
		return isFirst;
	}

	/**
	 * <code>key</code>에 해당하는 값을 반환합니다.
	 *
	 * @return <code>key</code>에 해당하는 값
	 */
	public String getLastFidoUser(){
		final SharedPreferences prefs = this.context.getSharedPreferences(SHARED_PREFERENCES_NAME, 0);
		// When nothing has been stored this returns the literal "isEmpty" rather than null or "".
		// Callers have to compare against that string.
		final String lastFidoUser = prefs.getString("lastFidoUser", "isEmpty");
		return lastFidoUser;
	}

	/**
	 * <code>key</code>에 해당하는 값을 반환합니다.
	 *
	 * @return <code>key</code>에 해당하는 값
	 */
	public String getNexsignAuthenticators(){
		final SharedPreferences prefs = this.context.getSharedPreferences(SHARED_PREFERENCES_NAME, 0);
		final String nexsignAuthenticators = prefs.getString("nexsignAuthenticators", "");
		return nexsignAuthenticators;
	}

	/**
	 * The biometric types the FIDO menu offers, comma separated ("finger,face"); the app's FIDO server
	 * is set up for the fingerprint only.
	 */
	public String getFidoMenuTypes(){
		return this.context.getSharedPreferences(SHARED_PREFERENCES_NAME, 0).getString("fidoMenuTypes", "finger");
	}

	public Map<String, String> getPatientInfo(){
		final Map<String, String> patientInfo = new HashMap<String, String>();

		// 데이터가 존재하는 경우에만 추가
		final SharedPreferences pref = context.getSharedPreferences(SHARED_PREFERENCES_NAME, 0);
		// Only patientId is checked, so a stored name without an id yields an empty map. A missing
		// name with a present id yields "".
		if( pref.contains("patientId") ){
			patientInfo.put("patientId", pref.getString("patientId", ""));
			patientInfo.put("patientName", pref.getString("patientName", ""));
		}

		return patientInfo;
	}
	/**
	 * <code>key</code>에 해당하는 값을 반환합니다.
	 *
	 * @return <code>key</code>에 해당하는 값
	 */
	public String getRecentDomain(final String defaultValue){
		final SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES_NAME, 0);
		return prefs.getString("recent_domain", defaultValue);
	}

	public String getRecentMsg(final String domain){
		final SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES_NAME, 0);
		final String recentMsg = prefs.getString(domain + "_recent_msg", null);

		// 오늘 수신된 메시지가 아니면 초기화하고 null 반환
		if( DataUtil.isBlank(recentMsg) || DataUtil.isToday(getRecentMsgDt(domain)) ){
			return recentMsg;
		} else {
			// Passing "" as the date means the older-date guard in setRecentMsg will reject any
			// later date that sorts at or below "". Every non-empty date sorts above it, so later
			// messages are still stored.
			setRecentMsg(domain, "", "");
			return null;
		}
	}

	public String getStartPage(final String defaultValue){
		String retVal = defaultValue;

		final SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES_NAME, 0);
		// The start page is consumed once. A non-empty value is cleared before it is returned, so
		// a second call gets defaultValue.
		final String startPage = prefs.getString("start_page", null);

		if( startPage != null && !"".equals(startPage) ){
			setStartPage(""); // 시작페이지를 얻었다면 값을 지워준다.

			Logger.debug(getClass(), "저장된 페이지를 꺼내주고 초기화");
			Logger.debug(getClass(), "저장되었던 페이지 : " + startPage);
			// This reads back through the same prefs object after the clear has committed, so it
			// should log "".
			Logger.debug(getClass(), "초기화된 페이지 : " + prefs.getString("start_page", null));
			retVal = startPage;
		}

		return retVal;
	}

	/**
	 * <code>key</code>에 해당하는 값을 반환합니다.
	 *
	 * @return <code>key</code>에 해당하는 값
	 */
	public String getValue(String key){
		final SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES_NAME, 0);
		return prefs.getString(key, "");
	}

	public boolean clearPatientInfo(){
		final SharedPreferences pref = context.getSharedPreferences(SHARED_PREFERENCES_NAME, 0);
		final Editor ed = pref.edit();
		ed.remove("patientId");
		ed.remove("patientName");

		return ed.commit();
	}
	/**
	 * <code>key</code>에 해당하는 값을 설정합니다.
	 *
	 * @return <code>key</code>에 해당하는 값을 설정할 수 있는 경우(예 : Storage 접근링) true, false의 경우에는 설정이 될 수 없는 상태 (예 : 읽기 전용 등)
	 */
	public boolean setDeviceToken(String deviceToken) {
		final SharedPreferences prefs = this.context.getSharedPreferences(SHARED_PREFERENCES_NAME, 0);
		final Editor ed = prefs.edit();
		ed.putString("device_token", deviceToken);
		return ed.commit();
	}

	/**
	 * <code>key</code>에 해당하는 값을 설정합니다.
	 *
	 * @return <code>key</code>에 해당하는 값을 설정할 수 있는 경우(예 : Storage 접근링) true, false의 경우에는 설정이 될 수 없는 상태 (예 : 읽기 전용 등)
	 */
	public boolean setDeviceUuid(String uuid) {
		final SharedPreferences prefs = this.context.getSharedPreferences(SHARED_PREFERENCES_NAME, 0);
		final Editor ed = prefs.edit();
		ed.putString("deviceUUID", uuid);
		return ed.commit();
	}

	/**
	 * <code>key</code>에 해당하는 값을 설정합니다.
	 *
	 * @return <code>key</code>에 해당하는 값을 설정할 수 있는 경우(예 : Storage 접근링) true, false의 경우에는 설정이 될 수 없는 상태 (예 : 읽기 전용 등)
	 */
	public boolean setExternalUserId(String externalUserId) {

		final SharedPreferences prefs = this.context.getSharedPreferences(SHARED_PREFERENCES_NAME, 0);

		// 전달받은 사용자 ID로 저장
		if(externalUserId != null){
			final Editor ed = prefs.edit();
			ed.putString("externalUserId"+"_"+externalUserId, externalUserId);
			ed.putString("externalUserId", externalUserId);
			return ed.commit();
		}

		// null이면 저장되어 있던 사용자 ID 값을 비운다.
		else {
			final Editor ed = prefs.edit();
			// The current shared id is looked up before either key is blanked. That way the
			// per-user key "externalUserId_<id>" for that id is cleared as well.
			String lastUserId = getExternalUserId(null);

			Logger.debug(this.getClass(), "MCarePreferenceUtil.KEY_EXTERNAL_USER_ID + \"_\" + savedUserId :" + lastUserId);


			// When no id is stored, lastUserId is "". This writes the key "externalUserId_"
			// instead of touching any real per-user entry.
			ed.putString("externalUserId" + "_" + lastUserId, "");
			ed.putString("externalUserId", "");
			return ed.commit();
		}


	}

	/**
	 * <code>key</code>에 해당하는 값을 설정합니다.
	 *
	 * @return <code>key</code>에 해당하는 값을 설정할 수 있는 경우(예 : Storage 접근링) true, false의 경우에는 설정이 될 수 없는 상태 (예 : 읽기 전용 등)
	 */
	public boolean setFirst(Boolean isFirst) {
		final SharedPreferences prefs = this.context.getSharedPreferences(SHARED_PREFERENCES_NAME, 0);
		final Editor ed = prefs.edit();
		// Passing null throws NullPointerException when the value is unboxed for putBoolean.
		ed.putBoolean("isFirst", isFirst);

		return ed.commit();
	}

	/**
	 * <code>key</code>에 해당하는 값을 설정합니다.
	 *
	 * @return <code>key</code>에 해당하는 값을 설정할 수 있는 경우(예 : Storage 접근링) true, false의 경우에는 설정이 될 수 없는 상태 (예 : 읽기 전용 등)
	 */
	public boolean setLastFidoUser(String userId) {
		final SharedPreferences prefs = this.context.getSharedPreferences(SHARED_PREFERENCES_NAME, 0);
		final Editor ed = prefs.edit();
		ed.putString("lastFidoUser", userId);
		return ed.commit();
	}

	/**
	 * 로그인 Patient Id를 설정합니다.
	 *
	 * @return key에 해당하는 값을 설정할 수 있는 경우(예 : Storage 접근링) true, false의 경우에는 설정이 될 수 없는 상태 (예 : 읽기 전용 등)
	 */
	public boolean setLoginPatient(String userId) {
		final SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES_NAME, 0);
		final Editor ed = prefs.edit();
		ed.putString("loginPatient", userId);
		return ed.commit();
	}

	/**
	 * <code>key</code>에 해당하는 값을 설정합니다.
	 *
	 * @return <code>key</code>에 해당하는 값을 설정할 수 있는 경우(예 : Storage 접근링) true, false의 경우에는 설정이 될 수 없는 상태 (예 : 읽기 전용 등)
	 */
	public boolean setNexsignAuthenticators(String value){
		final SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES_NAME, 0);
		final Editor ed = prefs.edit();
		ed.putString("nexsignAuthenticators", value);
		return ed.commit();
	}

	public boolean setPatientInfo(String id, String name){
		final SharedPreferences pref = context.getSharedPreferences(SHARED_PREFERENCES_NAME, 0);
		final Editor ed = pref.edit();
		ed.putString("patientId", id);
		ed.putString("patientName", name);

		return ed.commit();
	}

	public boolean setRecentDomain(final String domain){
		final SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES_NAME, 0);

		if( domain != null ){
			final Editor ed = prefs.edit();
			ed.putString("recent_domain", domain);
			return ed.commit();
		} else {
			return false;
		}
	}

	public boolean setRecentMsg(final String domain, String json, final String sndRcpDt){
		if( domain != null && sndRcpDt != null ){

			final String recentMsgSndRcpDt = getRecentMsgDt(domain);
			// The comparison is on strings, ignoring case. A date equal to or older than the
			// stored one is rejected, so dates must share a fixed-width format for the ordering to
			// hold. For example, "2024-01-02 ..." beats "2024-01-01 ...".
			if( recentMsgSndRcpDt != null && recentMsgSndRcpDt.compareToIgnoreCase(sndRcpDt) >= 0 ){
				return false;
			}

			final SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES_NAME, 0);
			final Editor ed = prefs.edit();
			// The date and the message go into one editor and one commit, so they are stored
			// together or not at all.
			ed.putString(domain + "_recent_msg_dt", sndRcpDt);
			ed.putString(domain + "_recent_msg", json);
			return ed.commit();
		} else {
			return false;
		}
	}

	public String getServerUrl(final String defaultValue){
		return context.getSharedPreferences(SHARED_PREFERENCES_NAME, 0).getString("server_url", defaultValue);
	}

	public boolean setCurrentScreen(String screen){
		return putValue("current_screen", screen);
	}

	public boolean setStartPage(final String page){
		final SharedPreferences pref = context.getSharedPreferences(SHARED_PREFERENCES_NAME, 0);
		final Editor ed = pref.edit();
		ed.putString("start_page", page);
		return ed.commit();
	}

	/**
	 * <code>key</code>에 해당하는 값을 설정합니다.
	 *
	 * @return <code>key</code>에 해당하는 값을 설정할 수 있는 경우(예 : Storage 접근링) true, false의 경우에는 설정이 될 수 없는 상태 (예 : 읽기 전용 등)
	 */
	public boolean setStoreHospitalCd(String hospitalCd) {
		final SharedPreferences prefs = this.context.getSharedPreferences(SHARED_PREFERENCES_NAME, 0);
		final Editor ed = prefs.edit();
		ed.putString("storeHospitalCd", hospitalCd);
		return ed.commit();
	}
}
