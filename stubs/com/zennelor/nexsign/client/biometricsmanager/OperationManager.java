package com.zennelor.nexsign.client.biometricsmanager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.zennelor.nexsign.client.templatemanager.operation.TemplateInfoManager;
import com.zennelor.nexsign.client.templatemanager.util.TemplateUtil;

import java.util.ArrayList;

/**
 * Stand-in for the activity of the external biometrics manager (face and voice engines, not in the
 * tree). It answers the fido://fidomanagerlib requests over the template database: enrolling
 * records a template for the app id and key id, verifying finds it (no engine compares faces or
 * voices here), delete_template removes it. Result 1 with "idList" [template id], else 0.
 */
public class OperationManager extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        String method = uri.getQueryParameter("method");
        String appId = uri.getQueryParameter("appId");
        String id = uri.getQueryParameter("id");

        String templateId = TemplateInfoManager.getTemplateIdWithKeyId(this, appId, id);
        if ("enroll_for_register".equals(method) || "verify_for_register".equals(method)) {
            templateId = TemplateInfoManager.insertTemplateInfo(this, appId, uri.getQueryParameter("userName"),
                    TemplateUtil.converTypeToUserVerficationType(uri.getQueryParameter("type")));
            if (templateId != null && id != null) {
                TemplateInfoManager.updateKeyId(this, templateId, id);
            }
        } else if ("delete_template".equals(method) && templateId != null) {
            TemplateInfoManager.deleteTemplateInfo(this, templateId);
        }

        if (templateId == null) {
            setResult(0);
        } else {
            ArrayList<String> idList = new ArrayList<>();
            idList.add(templateId);
            setResult(1, new Intent().putStringArrayListExtra("idList", idList));
        }
        finish();
    }
}
