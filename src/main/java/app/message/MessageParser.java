/*
 * Turns one JSON text from the bridge into a BridgeMessage. parseMessage reads "type" and, for
 * commands, "functionType"; parseValueMap then picks which keys of the "value" object to read and
 * with which of three helpers: parseRequiredStrings throws on a missing or blank key,
 * parseExistingStrings skips absent keys, and parseOptionalStrings fills gaps with a marker.
 * ACTION, ALARM and PAYMENT then go to their own builders, which also read the top-level
 * "actionValue"; other commands become a BridgeRequest around the value map. Rejections surface as
 * JSONException, and the class keeps no state between calls.
 */
package app.message;

import com.melvirio.mcare.framework.db.MCareDBConstants;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.mcare.util.DataUtil;
import app.logging.Logger;
import app.settings.AppSettings.BridgeCommand;
import app.settings.AppSettings.BridgeKey;
import app.settings.AppSettings.KonChannel;
import app.settings.AppSettings.MessageType;

public class MessageParser {
    
    
    /**
     * Reads each named key with getString, which throws JSONException when the key is absent, and
     * throws too when a value is blank, quoting the whole object. Example: names ("a","b") on
     * {"a":"x","b":""} give no map, only an exception; on {"a":"x","b":"y"} the result is {a=x,
     * b=y}.
     */
    private static Map<String, String> parseRequiredStrings(JSONObject obj, String... name) throws JSONException {
	Map<String, String> map = new HashMap<String, String>();
	for(String s : name) {
		String val = obj.getString(s);
		// The first blank value fails the whole parse, so a partial map is never returned.
		if(DataUtil.isBlank(val)) {
			throw new JSONException("invalid value : " + obj);
		}
		map.put(s, val);
	}
	return map;
    }
    
    
    /**
     * Never throws: a key whose optString is empty, which covers an absent key, is stored as the
     * literal "isEmpty". Example: names ("t","c") on {"c":"cb"} give {t=isEmpty, c=cb}.
     */
    private static Map<String, String> parseOptionalStrings(JSONObject obj, String... name) {
    Map<String, String> map = new HashMap<String, String>();
        for(String s : name) {
            try {
                // A present but empty string also becomes "isEmpty", so callers cannot tell it
                // apart from an absent key.
                map.put(s, (!"".equals(obj.optString(s))) ? obj.getString(s) : "isEmpty");
            } catch (JSONException jsonEx) {
                Logger.error(MessageParser.class, "JSONException \ubd84\uc11d\uc624\ub958\ubb34\uc2dc - " + jsonEx.getMessage(), jsonEx);
            } catch (Exception ex) {
                Logger.error(MessageParser.class, "Exception \ubd84\uc11d\uc624\ub958\ubb34\uc2dc - " + ex.getMessage(), ex);
            }
        }
    return map;
}

    
    /**
     * Copies only keys that exist, so a missing key has no entry and later map.get calls return
     * null; absence never throws.
     */
    private static Map<String, String> parseExistingStrings(JSONObject obj, String... name) {
    	Map<String, String> map = new HashMap<String, String>();
    	for(String s : name) {
		try {
		    if(obj.has(s)) {
			String val = obj.getString(s);
			if(val != null) {
			    map.put(s, val);
			}		    
		    }
		} catch (JSONException e) {
		    // A key whose value getString refuses is logged as a warning and skipped, like an
		    // absent one.
		    Logger.warn(MessageParser.class, "분석오류무시", e);
		}	    
	}
        
	return map;
    }
    
    
    
    /**
     * Parses one message and returns a new BridgeMessage or throws JSONException; the type chooses
     * between a command, handled per function, and an error carrying one message text.
     */
    public static BridgeMessage parseMessage(String s) throws JSONException {
	
        // Malformed text, or text that is not a JSON object, fails here; a missing "type" fails on
        // the next line.
        JSONObject obj = new JSONObject(s);
        String typeStr = obj.getString("type");
        MessageType type = MessageType.fromString(typeStr);
        
        // An unrecognised type string comes back from fromString as null and is rejected before
        // the switch.
        if(type == null) {
            throw new JSONException("invalid message type : " + typeStr);
        }
    
        BridgeMessage message;
    
        switch(type) {
	        case COMMAND:
	            String functionTypeStr = obj.getString("functionType");
	            BridgeCommand function = BridgeCommand.fromString(functionTypeStr);
	            // The same null check guards the function name, so every branch below has a known
	            // BridgeCommand.
	            if(function == null) {
	                throw new JSONException("invalid function type : " + functionTypeStr);
	            }
	            // No version is read from the JSON, so every message built here carries 0.
	            int version = 0;
	            Map<String, String> valueMap = null;
	            
	            // A missing or JSON null "value" reads as an empty object, so required keys still fail.
	            valueMap = parseValueMap(function, obj.isNull("value") ? new JSONObject() : obj.getJSONObject("value"));
	            
	            // parseValueMap returns null only from its default branch, for functions with no
	            // listed keys; the empty map means builders and BridgeRequest never receive null.
	            if(valueMap == null) {
	        	valueMap = new HashMap<String, String>();
	            }                
	
	            // ACTION, ALARM and PAYMENT also need the top-level "actionValue", so they get
	            // their own builders; any other function keeps just its value map.
	            switch(function) {
	                case ACTION:
	                    message = buildActionMessage(obj, version, valueMap);
	
	                    break;
	                    
	                case ALARM:
	                    message = buildAlarmMessage(obj, version, valueMap);
	                   
	                    
	                    break;
	                    
	                case PAYMENT:
	                    message = buildPaymentMessage(obj, version, valueMap);
	                    
	                    break;

	                default:                    
                    message = new BridgeRequest(function, version, valueMap);
            		
                    break;	               
	            }   
	            break;	            
	            
	        case ERROR:
	           // Error messages need an object under "value" with a non-blank error text; a
	           // missing object throws from getJSONObject.
	           Map<String, String> errorMap = parseRequiredStrings(obj.getJSONObject("value"), BridgeKey.ERROR_MSG.toString());
	        message = new ErrorMessage(0, errorMap);
	
	           break;
	           
	        // A type that fromString recognises but this switch does not handle is rejected with
	        // the same text as an unknown one.
	        default:
	           throw new JSONException("invalid message type : " + typeStr);
	       
        }
        
        return message;
    }
    
    
    
    /**
     * Builds an ActionMessage whose data map stores each "actionValue" entry under a column name
     * chosen for the action, or under the raw key when no name results.
     */
    private static BridgeMessage buildActionMessage(JSONObject obj, int version, Map<String, String> valueMap) throws JSONException {
        // A missing or non-object "actionValue" throws here, before any key is read.
        JSONObject actionValueObj = obj.getJSONObject("actionValue");
        Iterator<String> iter = actionValueObj.keys();

        // Both strings are non-blank here, because ACTION values pass through
        // parseRequiredStrings.
        String actionName = valueMap.get(BridgeKey.ACTION_NAME.toString());
        String callbackFn = valueMap.get(BridgeKey.CALLBACK_FN.toString());

        Map<String, String> dataMap = new HashMap<String, String>();
		String paramName = null;
        
        try {
            while(iter.hasNext()) {
                paramName = iter.next();
                // The class ACTION_ENUM_MAP gives for the action name is passed with the JSON key
                // to toColumnName to pick the stored name.
                String columnName = DataUtil.toColumnName(MCareDBConstants.ACTION_ENUM_MAP.get(actionName), paramName);
                // Example: if toColumnName gives a blank name for key "memo", the entry stays
                // under "memo"; otherwise it is stored under the returned column name.
                if (DataUtil.isBlank(columnName)) {
                    dataMap.put(paramName, actionValueObj.getString(paramName));
                } else {
                    dataMap.put(columnName, actionValueObj.getString(paramName));
                }
            }
        } catch(InvocationTargetException ex) {
            throw new JSONException("invalid name : " + ex.getTargetException().toString());
        } catch(Exception ex){
			Logger.error(MessageParser.class, "dataMap : " + dataMap.toString(), ex);
			throw new JSONException("invalid name : paramName="+ paramName+", " + ex.toString());
        }
        
        return new ActionMessage(actionName, version, callbackFn, dataMap);
    }
    
    
    
    /**
     * Only "insertAlarm" fills alarmDataMap; any other (or no) action name yields an empty map.
     */
    private static BridgeMessage buildAlarmMessage(JSONObject obj, int version, Map<String, String> valueMap) throws JSONException {
    	// The class ACTION_ENUM_MAP gives for the action name; it drives the column names of every
    	// row and is null when the map has no entry.
    	Class alarmClass;
    	
    	// the cipher key is kept out of the logged copies
    	JSONObject loggedObj = new JSONObject(obj.toString());
    	// The copy is rebuilt from text, so removing the key from it leaves obj and its "value"
    	// untouched; optJSONObject yields null when "value" is absent or not an object.
    	JSONObject loggedValue = loggedObj.optJSONObject("value");
    	if(loggedValue != null) {
    		loggedValue.remove(BridgeKey.CIPHER_KEY.toString());
    	}
    	// A separate copy of valueMap, so the cipher key still reaches the AlarmMessage built
    	// below.
    	Map<String, String> loggedValueMap = new HashMap<String, String>(valueMap);
    	loggedValueMap.remove(BridgeKey.CIPHER_KEY.toString());
    	
    	Logger.debug(MessageParser.class, "object : " + loggedObj.toString());
    	Logger.debug(MessageParser.class, "valueMap : " + loggedValueMap.toString());
    	
    	// Any of these header strings may be null, since ALARM values are read with
    	// parseExistingStrings.
    	String actionName = valueMap.get(BridgeKey.ACTION_NAME.toString());
    	String callbackFn = valueMap.get(BridgeKey.CALLBACK_FN.toString());
        String pId = valueMap.get(BridgeKey.P_ID.toString());
        String cipherKey = valueMap.get(BridgeKey.CIPHER_KEY.toString());

    	alarmClass = MCareDBConstants.ACTION_ENUM_MAP.get(actionName);

    	String count = valueMap.get(BridgeKey.ALARM_COUNT.toString());
    	String startDate = valueMap.get(BridgeKey.START_DATE.toString());
    	String endDate = valueMap.get(BridgeKey.END_DATE.toString());
    	
        Map<String, Map<String, String>> alarmDataMap = new HashMap<String, Map<String, String>>();
    	String paramName=null;

    	Logger.debug(MessageParser.class, "actionName : " + actionName);

    	// "actionValue" is read only on this path, so other alarm actions may leave it out.
    	if("insertAlarm".equals(actionName)) {
    		// Here "actionValue" must be an array of objects; getJSONArray and getJSONObject throw
    		// JSONException otherwise.
    		String _array = obj.getJSONArray("actionValue").toString();
    		Logger.debug(MessageParser.class, "alarmData : " + _array);
            JSONArray jsonArr = new JSONArray(_array);
            for(int i=0, len=jsonArr.length();i<len;i++) {
                JSONObject jsonObj = jsonArr.getJSONObject(i);

                Iterator<String> iter = jsonObj.keys();
                Map<String, String> dataMap2 = new HashMap<String, String>();
                try {
                    // The header dates go in first, so a row key whose column name is start_dt or
                    // end_dt replaces them for that row.
                    dataMap2.put("start_dt", startDate);
                    dataMap2.put("end_dt", endDate);

                    while(iter.hasNext()) {
                        paramName = iter.next();
                        // Unlike the action path, each row key is always renamed; there is no
                        // fallback to the raw key.
                        dataMap2.put(DataUtil.toColumnName(alarmClass, paramName), jsonObj.getString(paramName).toString());
                    }

                    }catch(InvocationTargetException ex) {
                        throw new JSONException("invalid name : " + ex.getTargetException().toString());
                    }catch(Exception ex){
                    		Logger.error(MessageParser.class, "dataMap : " + dataMap2.toString(), ex);
                            throw new JSONException("invalid name : jsonKeyName="+ paramName+", " + ex.toString());
                    }

                    // Rows are keyed by array index as text: a two-element array gives keys "0"
                    // and "1", each holding start_dt, end_dt and the renamed fields.
                    alarmDataMap.put(String.valueOf(i), dataMap2);
            }
    	}
        
        // version은 현재 안씀 "0"으로 받음
        return new AlarmMessage(actionName, version, callbackFn, startDate, endDate, count, pId, cipherKey, alarmDataMap);
    }
    
    
    
    /**
     * Chooses, per function, which keys of "value" to read and how strictly: parseRequiredStrings
     * rejects the message, parseExistingStrings omits absent keys, parseOptionalStrings stores
     * "isEmpty". Returns null only for functions without a case.
     */
    private static Map<String, String>  parseValueMap(BridgeCommand function, JSONObject obj) throws JSONException {
	
	
	switch(function) {		
	
	    // ACTION fails here when the action name or callback is missing or blank, before
	    // buildActionMessage runs.
	    case ACTION:
		return parseRequiredStrings(obj, BridgeKey.ACTION_NAME.toString(), BridgeKey.CALLBACK_FN.toString());		
		
	    case ALARM:
		// ALARM tolerates absent keys; buildAlarmMessage then passes the resulting nulls on.
		return parseExistingStrings(obj, BridgeKey.ACTION_NAME.toString(), BridgeKey.CALLBACK_FN.toString(), BridgeKey.START_DATE.toString(), BridgeKey.END_DATE.toString(), BridgeKey.ALARM_COUNT.toString(), BridgeKey.P_ID.toString(), BridgeKey.CIPHER_KEY.toString());		
		
	    case PAYMENT:
		// PAYMENT also tolerates absent keys, including the payment type handed to
		// KonChannel.fromString.
		return parseExistingStrings(obj, BridgeKey.ACTION_NAME.toString(), BridgeKey.CALLBACK_FN.toString(), BridgeKey.PAYMENT_TYPE.toString());		
		
	    case BROWSING: 
		return parseRequiredStrings(obj, BridgeKey.BROWSING_URL.toString());			
		
	    case SYSTEM_BROWSING:
		return parseRequiredStrings(obj, BridgeKey.BROWSING_URL.toString());			
		
	    case POPUP:
		return parseExistingStrings(obj, BridgeKey.BROWSING_URL.toString(), BridgeKey.METHOD.toString(), BridgeKey.PARAMETERS.toString(), BridgeKey.NAVIGATION_COLOR.toString());			

	    case CLOSE_POPUP:
		return parseExistingStrings(obj, BridgeKey.CALLBACK_FN.toString(), BridgeKey.CALLBACK_ARGS.toString());			
		
	    case CLOSE_AND_CALLBACK:
		return parseExistingStrings(obj, BridgeKey.CALLBACK_FN.toString(), BridgeKey.CALLBACK_ARGS.toString());			
		
	    case TOKEN:
		return parseExistingStrings(obj, BridgeKey.CALLBACK_FN.toString(), BridgeKey.PATIENT_ID.toString(), BridgeKey.PATIENT_NAME.toString());
	    
	    case CERTIFICATION_RESULT:
		return parseRequiredStrings(obj, BridgeKey.BROWSING_URL.toString());	
		
	    case SCREEN:
		return parseRequiredStrings(obj, BridgeKey.ORIENTATION.toString());			

	    case GET_RECENT_MESSAGE:
		return parseRequiredStrings(obj, BridgeKey.CALLBACK_FN.toString(), BridgeKey.P_ID.toString());		

	    case OPEN_MAP:
		return parseExistingStrings(obj, BridgeKey.MAP_TITLE.toString(), BridgeKey.MAP_DEPARTURE.toString(), BridgeKey.MAP_DESTINATION.toString());		
		
	    case IS_INHOSPITAL:
		return parseRequiredStrings(obj, BridgeKey.CALLBACK_FN.toString());		
		
	    case SPEAKOUT:
		return parseRequiredStrings(obj, BridgeKey.DATA.toString());		
	    case ADDEVENT:
		return parseRequiredStrings(obj, BridgeKey.DATETIME.toString(), BridgeKey.DOCTOR_NAME.toString(), BridgeKey.DEPT_NAME.toString(), BridgeKey.HOSPITAL_NAME.toString());		
		
	    case SET_RECENT_DOMAIN:
		return parseRequiredStrings(obj, BridgeKey.BROWSING_URL.toString(), BridgeKey.CALLBACK_FN.toString());		
		
	    case VERSION:
		return parseRequiredStrings(obj, BridgeKey.CALLBACK_FN.toString());		
		
	    case VERSION2:
		return parseRequiredStrings(obj, BridgeKey.CALLBACK_FN.toString());		
		
	    // Both popup browsing functions share one key list through the empty case label.
	    case POPUP_BROWSING:
	    case POPUP_PAY_BROWSING:
		return parseExistingStrings(obj, BridgeKey.BROWSING_URL.toString(), BridgeKey.METHOD.toString(), BridgeKey.PARAMETERS.toString());		
		
	    case APP_CHECK:
		return parseRequiredStrings(obj, BridgeKey.TARGET.toString(), BridgeKey.CALLBACK_FN.toString());		
		
	    case APP_INSTALL:
		return parseRequiredStrings(obj, BridgeKey.TARGET.toString());		
		
	    case TEXT_DATASHARE:
		return parseRequiredStrings(obj, BridgeKey.DATA.toString());
		
	    case SHADOWUSER:
		return parseExistingStrings(obj, BridgeKey.TARGET.toString(), BridgeKey.CALLBACK_FN.toString(), BridgeKey.EXTERNAL_ID.toString());		
		
	    case REAUTH:
		return parseRequiredStrings(obj, BridgeKey.TARGET.toString(), BridgeKey.AUTHENTICATOR.toString(), BridgeKey.CALLBACK_FN.toString(), BridgeKey.EXTERNAL_ID.toString());		
		
	    case FIDO:
		return parseRequiredStrings(obj, BridgeKey.TARGET.toString(), BridgeKey.CALLBACK_FN.toString(), BridgeKey.EXTERNAL_ID.toString());		
		
	    case LOGIN:
		return parseRequiredStrings(obj, BridgeKey.TARGET.toString(), BridgeKey.CALLBACK_FN.toString());		
	    
	    case LOGOUT:
		return parseExistingStrings(obj, BridgeKey.CALLBACK_FN.toString());		
		
	    case ADD_ICAL:
		return parseExistingStrings(obj, BridgeKey.SUMMARY.toString(), BridgeKey.DTSTART.toString(),
			BridgeKey.DTEND.toString(), BridgeKey.LOCATION.toString(), BridgeKey.DESCRIPTION.toString());		
		
	    case PARKING:		
		return parseRequiredStrings(obj, BridgeKey.CALLBACK_FN.toString());			
		
	    case OPEN_APP:
		return parseExistingStrings(obj, BridgeKey.TARGET.toString(), BridgeKey.CALLBACK_ARGS.toString());
	    
	    case GET_PHONENUMBER:
		return parseExistingStrings(obj, BridgeKey.CALLBACK_FN.toString());		
		
	    case SEND_INFOMATION:		
		return parseRequiredStrings(obj, BridgeKey.PATIENT_ID.toString());			
		
	    case POPUP_HTML:	
		return parseRequiredStrings(obj, BridgeKey.HTML_STRING.toString());			
		
	    case SET_WIFI_STATE:	
        return parseRequiredStrings(obj, BridgeKey.CALLBACK_FN.toString(), BridgeKey.WIFI_DISABLE.toString());

	    case GET_WIFI_STATE:
        return parseRequiredStrings(obj, BridgeKey.CALLBACK_FN.toString());
        
	    case PRESCRIPTION:
        return parseExistingStrings(obj, BridgeKey.PRES_DATA.toString(), BridgeKey.PRES_HEADER.toString(), BridgeKey.PRES_VERSION.toString(),
                BridgeKey.PARTNER_DIV.toString(), BridgeKey.PARTNER_CODE.toString(), BridgeKey.PRES_IS_SELF.toString(), BridgeKey.PRES_COUNT.toString());

	    case HEALTH_SCREENING:
        return parseRequiredStrings(obj,
                BridgeKey.HEALTH_SCREENING_PARTNER.toString(), BridgeKey.HEALTH_SCREENING_NAME.toString(), BridgeKey.HEALTH_SCREENING_BIRTHDAY.toString(),
                BridgeKey.HEALTH_SCREENING_PHONE.toString(), BridgeKey.HEALTH_SCREENING_VERSION.toString());
        
	    case SNS_LOGIN:
        return parseRequiredStrings(obj, BridgeKey.SNS_TYPE.toString(), BridgeKey.CALLBACK_FN.toString());

	    case SNS_LOGIN_USER_INFO:
        return parseRequiredStrings(obj, BridgeKey.SNS_TYPE.toString(), BridgeKey.CALLBACK_FN.toString());

        case SNS_LOGOUT:
        return parseRequiredStrings(obj, BridgeKey.SNS_TYPE.toString(), BridgeKey.CALLBACK_FN.toString());
        
        case SNS_DISCONNECT:
        return parseRequiredStrings(obj, BridgeKey.SNS_TYPE.toString(), BridgeKey.CALLBACK_FN.toString());

		case KAKAO_SIGNUP:
			// Reads nothing from the value object; the empty map lets a BridgeRequest be built
			// with no keys.
			return new HashMap<String, String>();

		case SET_BRIGHTNESS:
		return parseRequiredStrings(obj, BridgeKey.VIEW_BRIGHTNESS.toString(), BridgeKey.VIEW_RESTORE.toString());

	    case NEXSIGN_FIDO:
		// This group uses parseOptionalStrings, so the map holds every listed key, with "isEmpty"
		// for keys not sent, unless reading one fails.
		return parseOptionalStrings(obj, BridgeKey.TARGET.toString(), BridgeKey.FIDO_TYPE.toString(), BridgeKey.FIDO_ID.toString(), BridgeKey.CALLBACK_FN.toString());

	    case AVAILABLE_BIO_TYPES:
		return parseOptionalStrings(obj, BridgeKey.FIDO_ID.toString(), BridgeKey.CALLBACK_FN.toString());

	    case AUTHENTICATORS:
		return parseOptionalStrings(obj, BridgeKey.FIDO_ID.toString(), BridgeKey.CALLBACK_FN.toString());

	    case CHANGE_BIO_TYPES:
		return parseOptionalStrings(obj, BridgeKey.FIDO_ID.toString(), BridgeKey.BIO_TYPE_ENABLE.toString(), BridgeKey.BIO_TYPE_DISABLE.toString(), BridgeKey.CALLBACK_FN.toString());

	    case OPEN_OS_SETTINGS:
		return parseOptionalStrings(obj, BridgeKey.CALLBACK_FN.toString());

	    case FIDO_AUTHENTICATION:
		return parseOptionalStrings(obj, BridgeKey.CALLBACK_FN.toString());
		
	    // 현재 위치정보
	    case CURRENT_AREA:
		return parseRequiredStrings(obj, BridgeKey.CALLBACK_FN.toString());

	    case READ_STEP_COUNT: // 걸음수
		return parseRequiredStrings(obj, BridgeKey.PATIENT_ID.toString()
								, BridgeKey.DTSTART.toString()
								, BridgeKey.DTEND.toString()
								, BridgeKey.CONNECT.toString()
								, BridgeKey.CALLBACK_FN.toString());

	    case SHOW_CHATBOT_BUTTON:
		return parseRequiredStrings(obj, BridgeKey.SHOW_CHATBOT_BUTTON.toString());

		// 챗봇 병원코드 적재
        case STORE_HOSPITAL_CODE:
        return parseRequiredStrings(obj, BridgeKey.HOSPITAL_CD.toString());

        // 클로바 TYS 호출
        case CLOVA_SPEECH_SYNTHESIS:
        return parseRequiredStrings(obj, BridgeKey.SPEECH_TEXT.toString(),
                                                BridgeKey.SPEAKER_KINDS.toString(),
                                                BridgeKey.SPEECH_SPEED.toString(),
                                                BridgeKey.SPEECH_STOP_FLAG.toString());
		
		// 웹 쿠키 삭제
	    case DELETE_COOKIES:
		return parseExistingStrings(obj, BridgeKey.CALLBACK_FN.toString());
		// GPS위치정보 요청
		case REQUEST_GPS_LOCATION:
        return parseRequiredStrings(obj, BridgeKey.CALLBACK_FN.toString());

		case FILE_DOWN_AND_SEND_FAX:
		return parseExistingStrings(obj,
									BridgeKey.FAX_PROVIDER.toString(),
									BridgeKey.FILE_PATH.toString(),
									BridgeKey.FILE_NAME.toString(),
									BridgeKey.TO_NUMBER.toString(),
									BridgeKey.CUSTOMER_CODE.toString(),
									BridgeKey.NOT_SHOW_AD.toString(),
									BridgeKey.NOT_STORE_AFTER_SENT.toString());

		case FILE_DOWN_AND_SHARE:
		return parseRequiredStrings(obj, BridgeKey.FILE_PATH.toString(),
										BridgeKey.FILE_NAME.toString(),
										BridgeKey.FILE_POU.toString());

		  case OPEN_APP_PUSH_SETTINGS:
          return parseExistingStrings(obj, BridgeKey.CALLBACK_FN.toString());

		// Checking and storing CI share one required key list through the empty case label.
		case CHECK_CI_IN_LIST:
		case STORE_CI_TO_LIST:
		return parseRequiredStrings(obj, BridgeKey.CI.toString(), BridgeKey.CALLBACK_FN.toString());

		default:
			// Any function without a case is only logged; control leaves the switch and reaches
			// the null return, which parseMessage replaces with an empty map.
			Logger.debug(MessageParser.class, "메시지 파라미터 없음. function=" +String.valueOf(function) );
	}
	return null;
    }
    
    
    /**
     * Builds a PaymentMessage from the header values plus every "actionValue" entry under its
     * original key, with no column renaming.
     */
    private static BridgeMessage buildPaymentMessage(JSONObject obj, int version, Map<String, String> valueMap) throws JSONException {
    	// A missing or non-object "actionValue" throws JSONException here.
    	JSONObject aObj = obj.getJSONObject("actionValue");
    	
    	Logger.debug(MessageParser.class, "aObj : " + aObj.toString());
    	Logger.debug(MessageParser.class, "valueMap : " + valueMap.toString());
    	
    	String actionName = valueMap.get(BridgeKey.ACTION_NAME.toString());
        // The payment type may be absent here, because PAYMENT values are read with
        // parseExistingStrings.
        KonChannel paymentType = KonChannel.fromString(valueMap.get(BridgeKey.PAYMENT_TYPE.toString()));
        String callbackFn = valueMap.get(BridgeKey.CALLBACK_FN.toString());
        Iterator<String> iter = aObj.keys();
        Map<String, String> dataMap = new HashMap<String, String>();        
        // Each key is copied as sent, unlike the action path, which renames keys to column names.
        while(iter.hasNext()) {
            String key = (String)iter.next();
            dataMap.put(key,  aObj.getString(key));
        }
        
        return new PaymentMessage(actionName, version, paymentType, callbackFn, dataMap);
    }
    
    

}
