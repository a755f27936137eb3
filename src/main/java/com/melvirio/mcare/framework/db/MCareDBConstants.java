/*
 * Describes the local database schema. Each enum constant ties a table or column name to the
 * parameter name used for it and to the Java type of its values; the first constant of each enum
 * carries the table name and no type. A static map links action names to the enum class of the
 * table they work on, so callers can find the schema for an action. Lookups by column or parameter
 * name scan the constants in declaration order and return null when nothing matches.
 */
package com.melvirio.mcare.framework.db;

import java.util.HashMap;
import java.util.Map;

import app.mcare.util.DataUtil;

public class MCareDBConstants {

    public static final String QUERY_ORDER_ASC = "ASC";     /* 오름차순 */
    public static final String QUERY_ORDER_DESC = "DESC";   /* 내림차순 */

    /**
     * Keys under which callers pass a search date range and the sort order.
     */
    public static final String HEALTH_SEARCH_START_DATE = "startDt";    /* 검색 시작일 */
    public static final String HEALTH_SEARCH_END_DATE = "endDt";        /* 검색 종료일 */
    public static final String SORT_ORDER = "sortOrder";    /* 정렬순서 keyword */

    /*
     * 함수명별 액션으로 매처하기 위한 enum map
     */
    public static final Map<String, Class<?>> ACTION_ENUM_MAP = new HashMap<String, Class<?>>();
    static {
        // Filled once in the static initializer; the map stays a mutable HashMap, so a later put
        // changes it for every user.
        ACTION_ENUM_MAP.put("insertHealth", HEALTH.class);             // 최고 기록 데이터 insert
        ACTION_ENUM_MAP.put("updateHealth", HEALTH.class);             // 최고 기록 데이터 update
        ACTION_ENUM_MAP.put("deleteHealth", HEALTH.class);             // 최고 기록 데이터 delete
        ACTION_ENUM_MAP.put("selectHealth"     , HEALTH.class);   // 최고 기록 데이터 list 조회
        ACTION_ENUM_MAP.put("selectHealthNote"    , HEALTH.class);    // 최고 기록 note 문구 조회
        ACTION_ENUM_MAP.put("selectHealthTopRow", HEALTH.class);    // 최신 등록일 (최고 기록 데이터)

        // There is no update entry for alarms, so looking up an alarm update action name returns
        // null.
        ACTION_ENUM_MAP.put("insertAlarm", ALARM.class);           // 측정 알림 등록
        ACTION_ENUM_MAP.put("deleteAlarm", ALARM.class);           // 측정 알림 삭제
        ACTION_ENUM_MAP.put("selectAlarm", ALARM.class);           // 측정 알림 조회
    }

    /*
     * 최고 기록
     */
    public enum HEALTH {

        /**
         * TB_NAME keeps the table name in columnName and has a null type, unlike the column
         * constants below.
         */
        TB_NAME         ("tb_health"        , "tbHealth"        , null),

        /**
         * For each column constant, the first string is the SQL column, the second the parameter
         * key and the class the value type; for example, FAST_SUGAR_VALUE maps fasting_sugar_value
         * to fastingSugarValue as Float.
         */
        SEQ             ("health_seq"       , "healthSeq"       , Integer.class),
        REG_DT          ("reg_dt"           , "regDt"           , String.class),
        FAST_SUGAR_VALUE("fasting_sugar_value"     , "fastingSugarValue", Float.class),
        POST_SUGAR_VALUE("post_sugar_value"        , "postSugarValue"   , Float.class),
        PRESS_MIN_VALUE ("press_min_value"  , "pressMinValue"     , Integer.class),
        PRESS_MAX_VALUE ("press_max_value"  , "pressMaxValue"     , Integer.class),
        HEIGHT_VALUE    ("height_value"     , "heightValue"     , Float.class),
        WEIGHT_VALUE    ("weight_value"     , "weightValue"     , Float.class),
        BMI_VALUE       ("bmi_value"        , "bmiValue"        , Float.class),

        ;
        private final String columnName, paramName;
        private final Class<?> type;

        HEALTH (String columnName, String paramName, Class<?> type){
            this.columnName = columnName;
            this.paramName = paramName;
            this.type = type;
        }
        /**
         * String concatenation of a constant yields "null"; name() still returns the constant
         * name.
         */
        @Override
        public String toString() {
            return null;
        }
        public String getColumnName() {return this.columnName;}
        public String getParamName() {return this.paramName;}
        public Class<?> getType() {return this.type;}

        /**
         * A static lookup overloads the instance getter's name. A blank argument, as judged by
         * DataUtil.isBlank, returns null at once. Otherwise it returns the first constant whose
         * column name matches exactly, case included; for example, "reg_dt" gives REG_DT and
         * "tb_health" gives TB_NAME.
         */
        public static HEALTH getColumnName(String columnName){
            if(DataUtil.isBlank(columnName)) return null;

            for(HEALTH _enum : HEALTH.values()){
                if(_enum.getColumnName().equals(columnName)){
                    return _enum;
                }
            }

            return null;
        }
        /**
         * Uses the same scan over parameter names; for example, "bmiValue" gives BMI_VALUE, and an
         * unknown name gives null.
         */
        public static HEALTH getParamName(String paramName){
            if(DataUtil.isBlank(paramName)) return null;

            for(HEALTH _enum : HEALTH.values()){
                if(_enum.getParamName().equals(paramName)){
                    return _enum;
                }
            }
            return null;
        }

    }

    /*
     * 측정 알림
     */
    public enum ALARM {

        TB_NAME         ("tb_alarm"     , "tbAlarm"     , null),

        SEQ             ("alarm_seq"    , "alarmSeq"    , Integer.class),
        /**
         * Parameter names here differ from column names by more than case; for example, start_dt
         * maps to startDate and alarm_tm to alarmTime.
         */
        START_DT        ("start_dt"     , "startDate"   , String.class),        // 시작 날짜
        END_DT          ("end_dt"       , "endDate"     , String.class),        // 종료 날짜
        ALARM_TIME      ("alarm_tm"     , "alarmTime"   , String.class),        // 알람 시간
        ALARM_TITLE     ("alarm_nm"     , "alarmTitle"  , String.class),        // 알람 타이틀
        /**
         * Enable state is stored as an Integer column, not a boolean type.
         */
        ALARM_ENABLE    ("alarm_enable" , "alarmEnable" , Integer.class),       // 알람 여부

        ;
        private final String columnName, paramName;
        private final Class<?> type;

        ALARM (String columnName, String paramName, Class<?> type){
            this.columnName = columnName;
            this.paramName = paramName;
            this.type = type;
        }
        @Override
        public String toString() {
            return null;
        }
        public String getColumnName() {return this.columnName;}
        public String getParamName() {return this.paramName;}
        public Class<?> getType() {return this.type;}

        /**
         * Works like the HEALTH lookup; for example, "alarm_nm" gives ALARM_TITLE and a blank or
         * unknown name gives null.
         */
        public static ALARM getColumnName(String columnName){
            if(DataUtil.isBlank(columnName)) return null;

            for(ALARM _enum : ALARM.values()){
                if(_enum.getColumnName().equals(columnName)){
                    return _enum;
                }
            }

            return null;
        }
        /**
         * Matches parameter names exactly; for example, "alarmEnable" gives ALARM_ENABLE, while
         * "alarm_enable" gives null because that is a column name.
         */
        public static ALARM getParamName(String paramName){
            if(DataUtil.isBlank(paramName)) return null;

            for(ALARM _enum : ALARM.values()){
                if(_enum.getParamName().equals(paramName)){
                    return _enum;
                }
            }
            return null;
        }

    }

}
