package app.mcare.util;

import android.annotation.SuppressLint;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.logging.Logger;

/**
 * 데이터 처리를 위한 유틸리티 클래스
 */
@SuppressLint("ConstantLocale")
public class DataUtil {
	/**
	 * SimpleDateFormat is not thread-safe, and these shared static instances are used without
	 * locking. The patterns use the default locale captured when the class loads.
	 */
	private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	private static final SimpleDateFormat compactDateTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
	/**
	 * "hh" is the 12-hour clock, so 13:05:00 formats as "010500".
	 */
	private static final SimpleDateFormat timeFormat = new SimpleDateFormat("hhmmss", Locale.getDefault());


	/**
	 * 컬럼명을 파라미터로
	 *
	 * @param columnName 컬럼명
	 * @return 파라미터명
	 */
	public static String toParamName(final Class<?> columnList, final String columnName) throws Exception {
		if( !columnList.isEnum() ){
			return null;
		}

		for( Object obj : columnList.getEnumConstants() ){
			// The lookup is on the enum class, so the same method is found on every pass. Only the
			// first constant is ever used before returning.
			final Method method = columnList.getMethod("getColumnName", String.class);

			if( method != null ){
				obj = method.invoke(obj, columnName);
				return  (String) columnList.getMethod("getParamName").invoke(obj);
			}
		}

		return null;
	}

	/**
	 * 파라미터를 컬럼명으로
	 *
	 * @param paramName 파라미터명
	 * @return 컬럼명
	 */
	public static String toColumnName(final Class<?> columnList, final String paramName) throws Exception{
		if( !columnList.isEnum() ){
			return null;
		}

		for( Object obj : columnList.getEnumConstants() ){
			final Method method = columnList.getMethod("getParamName", String.class);

			if( method != null ){
				obj = method.invoke(obj, paramName);
				final Method method1 = columnList.getMethod("getColumnName");
				try {
					return  (String) method1.invoke(obj);
				} catch (IllegalAccessException e) {
					Logger.debug(DataUtil.class, "IllegalAccessException " + paramName + "은 컬럼명이 아님");
				} catch (IllegalArgumentException e) {
					Logger.debug(DataUtil.class, "IllegalArgumentException " + paramName + "은 컬럼명이 아님");
				} catch (InvocationTargetException e) {
					Logger.debug(DataUtil.class, "InvocationTargetException " + paramName + "은 컬럼명이 아님");
				} catch (Exception e) {
					Logger.debug(DataUtil.class, "Exception " + paramName + "은 컬럼명이 아님");
					return null;
				}
				return null;
			}
		}

		return null;
	}

	/**
	 * 문자열을 <strong>yyyy-MM-dd HH:mm:ss</strong> 포맷에 맞추어 날짜객체로 변환
	 *
	 * @param strDateTime <strong>yyyy-MM-dd HH:mm:ss</strong> 포맷의 날짜 문자열
	 * @return 날짜 객체
	 */
	public static Date parseDateTime(final String strDateTime) {
		Date dateTime = null;

		try {
			dateTime = dateTimeFormat.parse(strDateTime);
		} catch( ParseException pe ) {
			Logger.warn(DataUtil.class, "fail to convert : convertStringtoDate(" + strDateTime + ")");
		}

		return dateTime;
	}

	/**
	 * JSON 문자열 반환
	 *
	 * @param key 키
	 * @param value 값
	 * @return JSON 문자열
	 */
	public static String toJsonString(final String key, final String value){
		try {
			return new JSONObject().put(key, value).toString();
		} catch (JSONException e) {
			// This fallback quotes key and value without escaping, so embedded quotes would
			// produce invalid JSON.
			return "{\"" + key + "\":\"" + value + "\"}";
		}
	}

	/**
	 * Map을 JSON 형식으로 변환
	 *
	 * @param param Map 객체
	 * @return JSON 형식
	 */
	public static String mapToJson(final Map<String,String> param){
		if( param == null || param.isEmpty() ){
			return "{}";
		}

		final Iterator<String> iterator = param.keySet().iterator();

		try {
			final JSONObject json = new JSONObject();

			while( iterator.hasNext() ){
				final String key = iterator.next();
				json.put(key, param.get(key));
			}

			return json.toString();

		} catch (JSONException e) {
			Logger.error(DataUtil.class, "JSON문자열 변환 실패", e);
		}

		return "{}";
	}

	/**
	 * Call string whose argument text (a JSON object, say) goes in as it is, unquoted.
	 */
	public static String buildScript(final String name, final String args){
		return "javascript:" + name + "(" + args + ")";
	}

	/**
	 * 자바스크립트 함수 호출 문자열을 조합
	 *
	 * @param name 자바스크립트 함수명
	 * @return 호출 가능한 함수 문자열
	 */
	public static String buildJavascriptCall(final String name, final Object...params){
		final StringBuilder sb = new StringBuilder("javascript:");
		sb.append(name);
		sb.append("(");

		if( params != null ){
			for( int i = 0, len = params.length; i < len; ++i ){
				// String arguments are wrapped in single quotes without escaping. A value
				// containing ' or a line break changes the generated script.
				if( params[i] instanceof String ){
					sb.append("'");
					sb.append(params[i]);
					sb.append("'");

				} else if ( params[i] instanceof JSONObject ){
					sb.append(params[i]);

				} else {
					sb.append(params[i]);
				}

				if( i < (params.length - 1) ){
					sb.append(", ");
				}
			}
		}

		sb.append(")");

		return sb.toString();
	}


	/**
	 * 문자열이 <code>null</code> 이거나 공백인지 판별한다.
	 *
	 * @param source 판별 대상 문자열
	 * @return 문자열이 <code>null</code> 이거나 공백 임시 <code>true</code>, 아니면 <code>false</code>
	 */
	public static boolean isBlank(final String source){
		return !(source != null && !"".equals(source.trim()));
	}

	/**
	 * 문자열 객체가 현재 날짜에 대한 문자열을 갖는지를 반환합니다.
	 *
	 * @return 문자열 객체가 현재 날짜에 대한 문자열을 갖는지를 반환합니다. 문자열 객체를 null 을 갖거나, 공백인 경우에는 false를 반환합니다.
	 */
	public static boolean isToday(final String value) {
		if( isBlank(value) ){
			return false;
		}

		// The value must start with "yyyy-MM-dd". A non-blank string shorter than 10 characters
		// throws StringIndexOutOfBoundsException.
		final String sndRcpYearMonthDay = value.substring(0, 10);
		return sndRcpYearMonthDay.equals(formatDate(new Date()));
	}

	/**
	 * <strong>yyyy-MM-dd</strong> 포맷으로 날짜를 변환한다.
	 *
	 * @param date 변환할 {@link Date}
	 * @return 변환된 날짜 문자열
	 */
	public static String formatDate(final Date date){
		return dateFormat.format(date);
	}

	/**
	 * NULL 문자열인 경우 주어진 값으로 대체
	 *
	 * @param source 판별 대상 문자열
	 * @param defaultValue 대체 값
	 * @return 대체된 문자열 또는 원본 문자열
	 */
	public static String defaultIfNull(final String source, final String defaultValue){
		if( source == null ){
			return defaultValue;
		}

	  return source;
  }
}
