/*
 * Shows a permission notice screen and, when the user confirms or presses back, asks for the
 * permissions in AppConstants.requiredPermissions through a Provider builder set up with prompt
 * and denial texts. Either outcome opens the web view screen and closes this one, and a denial
 * shows a short toast first.
 */
package com.melvirio.mcare.view.notice;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.amc.mphr1.mphrui.R;
import com.melvirio.mcare.commons.BaseActivity;
import com.melvirio.mcare.commons.AppConstants;

import callback.PermissionCallback;
import app.mcare.MCareIntents;
import app.factory.Provider;
import app.mcare.util.MCarePreferences;

import java.util.List;

public class PermissionNoticeActivity
  extends BaseActivity
{
  /**
   * The first-run flag in MCarePreferences is cleared as soon as run() returns, whichever callback
   * fires later.
   */
  private void requestPermissions()
  {
    Provider.create()
      .setListener(new PermissionCallback()
      {
        @Override
        public void onPermissionDenied(List<String> deniedPermissions)
        {
          // A duration of 0 is Toast.LENGTH_SHORT.
          Toast.makeText(PermissionNoticeActivity.this, R.string.permission_denied_popup, 0).show();
          PermissionNoticeActivity.this.startActivity(MCareIntents.webViewIntent(PermissionNoticeActivity.this));
          PermissionNoticeActivity.this.finish();
        }
        
        @Override
        public void onPermissionGranted()
        {
          PermissionNoticeActivity.this.startActivity(MCareIntents.webViewIntent(PermissionNoticeActivity.this));
          PermissionNoticeActivity.this.finish();
        }
      })
      .setRequireTitle(R.string.permission_require)
      .setRequireMessage(R.string.permission_require_message)
      .setDeniedTitle(R.string.permission_denied)
      .setDeniedMessage(R.string.permission_denied_message)
      .setSettingButtonText(R.string.permission_go_to_setting)
      .setPermissions((String[])AppConstants.requiredPermissions.toArray(new String[AppConstants.requiredPermissions.size()]))
      .run();
    MCarePreferences.getInstance(this).setFirst(Boolean.valueOf(false));
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.layout_per_notice_v1);
    
    findViewById(R.id.permission_confirm_button).setOnClickListener(this::onConfirmClick);
  }
  
  private void onConfirmClick(View v)
  {
    requestPermissions();
  }
  
  /**
   * super is not called, so back does not close the screen; it starts the same request as the
   * confirm button.
   */
  @Override
  public void onBackPressed() {
    requestPermissions();
  }
}
