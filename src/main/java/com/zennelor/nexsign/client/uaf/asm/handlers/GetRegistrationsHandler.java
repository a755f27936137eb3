/*
 * Lists the app IDs and key IDs stored in the local ASMDB table for the current caller and
 * authenticator index, grouping them into one AppRegistration per app ID, with no authenticator
 * exchange.
 */
package com.zennelor.nexsign.client.uaf.asm.handlers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zennelor.nexsign.client.uaf.asm.AsmLibActivity;
import com.zennelor.nexsign.client.uaf.asm.AsmLibCallback;
import com.zennelor.nexsign.client.uaf.asm.storage.AsmDatabase;
import com.zennelor.nexsign.client.uaf.asm.storage.AsmSingleton;
import com.zennelor.nexsign.spec.uaf.asm.AppRegistration;
import com.zennelor.nexsign.spec.uaf.asm.AsmRequest;
import com.zennelor.nexsign.spec.uaf.asm.GetRegistrationsOut;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class GetRegistrationsHandler extends RequestHandler {
	@SuppressWarnings("unused")
	private static final String TAG = "e";

	GetRegistrationsHandler(AsmRequest request, AsmLibCallback callback) {
		super(request, callback);
	}
	
	/**
	 * Finishes in a single call. A null readable database gives category 1 with code 131345; when
	 * no rows match, an empty registration list is sent.
	 */
	@Override
	public void run() {		
		AsmSingleton.InstanceHolder.getInstance();
		short authenticatorIndex = request.getAuthenticatorIndex();
		String callerId = getApkKeyHash();

		// read the AppIDs and KeyIDs registered to ASM from internal device storage
		AsmDatabase asmDb = new AsmDatabase(AsmLibActivity.activity);

		Map<String, List<String>> appIdsAndKeyIds = new HashMap<>();
		SQLiteDatabase readDB = asmDb.getReadableDatabase();
		if (readDB != null) {
			String sql = "AUTHENTICATOR_INDEX = ? AND CALLER_ID = ?";
			String[] selectionArgs = {String.valueOf(authenticatorIndex), callerId};
			Cursor cursor = readDB.query("ASMDB", null, sql, selectionArgs, null, null,null, null);
	
			cursor.moveToFirst();
			// Rows that share an app ID are merged into one list: rows (a, k1), (a, k2), (b, k3)
			// give a → [k1, k2] and b → [k3]. Columns 3 and 4 are read as the app ID and the key
			// ID.
			for (int index = 0; index < cursor.getCount(); ++index) {
				List<String> keyIds;
				if (appIdsAndKeyIds.containsKey(cursor.getString(3))) {
					keyIds = appIdsAndKeyIds.get(cursor.getString(3));
				} else {
					keyIds = new ArrayList<>();
				}
				keyIds.add(cursor.getString(4));
	
				appIdsAndKeyIds.put(cursor.getString(3), keyIds);
				cursor.moveToNext();
			}
			cursor.close();
	
			readDB.close();
		} else {
			appIdsAndKeyIds = null;
		}
		
		if (appIdsAndKeyIds == null) {
	        this.sendStatusResponse((short) 1, 131345);
	        return;
		} else {
			List<AppRegistration> appRegistrationList = new ArrayList<>();

			// HashMap iteration has no fixed order, so the registrations may be listed in any
			// order.
			for (String appId : appIdsAndKeyIds.keySet()) {
				List<String> keyIds = appIdsAndKeyIds.get(appId);
				AppRegistration appRegistration = AppRegistration.newBuilder(appId, keyIds).build();
				appRegistrationList.add(appRegistration);
			}

			this.sendResponse(GetRegistrationsOut.newBuilder(appRegistrationList).build());
			return;
		}
	}
}
