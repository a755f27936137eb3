/*
 * Persists a list of CI strings as one JSON array under a single key, in the preferences given by
 * PrefsProvider. No list is cached: every public call re-reads that key, so storeCI appends to
 * whatever is stored and checkCI tests against it.
 */
package com.melvirio.mcare.view.nativelogin;

import android.content.Context;
import android.content.SharedPreferences;

import prefs.PrefsProvider;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CIManager {
    private final Context context;
    private final String CI_KEY = "CIKey";

    public CIManager(Context context) {
        this.context = context;
    }

    /**
     * A missing key and text that fails to parse both give an empty list; the parse error is only
     * printed.
     */
    private ArrayList<String> getStringArrayPref() {
        SharedPreferences prefs = PrefsProvider.getPreferences(context);
        String json = prefs.getString(CI_KEY, null);
        ArrayList<String> urls = new ArrayList<>();
        if (json != null) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    String url = array.optString(i);
                    urls.add(url);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return urls;
    }

    private void setStringArrayPref(ArrayList<String> values) {
        SharedPreferences prefs = PrefsProvider.getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(CI_KEY, new JSONArray(values).toString());
        editor.apply();
    }

    /**
     * The match uses String.equals, so it is exact and case-sensitive.
     */
    public Boolean checkCI(String ci) {
        ArrayList<String> ciObjList = selectCIList();
        if (ciObjList.isEmpty()) {
            return false;
        }else{
            return ciObjList.contains(ci);
        }
    }

    public void setCiKeyNull() {
        SharedPreferences prefs = PrefsProvider.getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // Putting a null value removes the key, so later reads return an empty list.
        editor.putString(CI_KEY, null);
        editor.apply();
    }

    /**
     * There is no duplicate check, so storing the same CI twice keeps two entries. This returns
     * false only if an exception is thrown.
     */
    public Boolean storeCI(String ci) {
        try{
            ArrayList<String> ciObjList = selectCIList();
            ciObjList.add(ci);
            setStringArrayPref(ciObjList);
        }catch (Exception e){
            return false;
        }

        return true;
    }

    public ArrayList<String> selectCIList() {
        return getStringArrayPref();
    }
}
