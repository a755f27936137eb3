/*
 * Wraps the JSON list of template records kept in secure storage and filters it by verification
 * type for migration.
 */
package com.zennelor.nexsign.client.templatemanager.operation;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennelor.nexsign.client.templatemanager.util.GsonUtil;

import java.io.Serializable;
import java.util.ArrayList;

class TemplateRecordList implements Serializable {
    private TemplateRecord[] records;

    /**
     * Any Gson parse, null or cast failure becomes IllegalArgumentException, so callers handle a
     * single exception type.
     */
    static TemplateRecordList fromJson(String jsonString) {
        try {
            return GsonUtil.fromJson(jsonString, TemplateRecordList.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Matching is exact and case-sensitive. Returns an empty array when records is null or nothing
     * matches. Every record must carry a verificationType, or equals throws.
     */
    final TemplateRecord[] getRecordsByType(String verificationType) {
        ArrayList<TemplateRecord> tempArr = new ArrayList<>();
        if (this.records != null) {
            for (TemplateRecord t : this.records) {
                if (t.verificationType.equals(verificationType)) {
                    tempArr.add(t);
                }
            }
        }
        return tempArr.toArray(new TemplateRecord[tempArr.size()]);
    }
}
