package com.melvirio.mcare.view.popup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import browser.WebController;
import databinding.PopupBinding;

public class WebViewExtraActivity extends Activity
{
  PopupBinding binding;
  private WebController webController = new WebController(this);
  
  private void setupListeners() {
    if ((getIntent() != null) && (getIntent().getExtras() != null) && (getIntent().getExtras().getBoolean("NOTICE_POPUP"))) {
      this.binding.noticeBanner.setVisibility(8);
    }
    
    this.binding.backButton.setOnClickListener(this::onBackButtonClick);
    this.binding.forwardButton.setOnClickListener(this::onForwardButtonClick);
    this.binding.refreshButton.setOnClickListener(this::onRefreshButtonClick);
    this.binding.closeButton.setOnClickListener(this::onCloseButtonClick);
  }
  
  private void onBackButtonClick(View v) {
    if (this.webController.getPopupController().isPopupShowing()) {
      if (this.webController.getPopupController().getPopupWebView() != null) {
        if (this.webController.getPopupController().getPopupWebView().canGoBack()) {
          this.webController.getPopupController().getPopupWebView().goBack();
        } else {
          this.webController.getPopupController().getPopupWebView().loadUrl("javascript:window.close();");
        }
      }
    }
    else if (this.webController.getWebView().canGoBack()) {
      this.webController.getWebView().goBack();
    }
  }
  
  private void onForwardButtonClick(View v)
  {
    if (this.webController.getPopupController().isPopupShowing()) {
      if ((this.webController.getPopupController().getPopupWebView() != null) && 
        (this.webController.getPopupController().getPopupWebView().canGoForward())) {
        this.webController.getPopupController().getPopupWebView().goForward();
      }
    } else if (this.webController.getWebView().canGoForward()) {
      this.webController.getWebView().goForward();
    }
  }
  
  private void onRefreshButtonClick(View v) {
    if (this.webController.getPopupController().isPopupShowing()) {
      if (this.webController.getPopupController().getPopupWebView() != null) {
        this.webController.getPopupController().getPopupWebView().reload();
      }
    } else {
      this.webController.getWebView().reload();
    }
  }
  
  private void onCloseButtonClick(View v) {
    if (this.webController.getPopupController().isPopupShowing()) {
      if (this.webController.getPopupController().getPopupWebView() != null) {
        this.webController.getPopupController().getPopupWebView().loadUrl("javascript:window.close();");
      }
    }
    else {
      this.webController.closePopup(null);
    }
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    this.webController.handleActivityResult(requestCode, resultCode, data);
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    requestWindowFeature(1);
    
    this.binding = PopupBinding.inflate(getLayoutInflater());
    
    setContentView(this.binding.getRoot());
    
    this.webController.attachContainer(this.binding.webContainer);
    
    this.webController.setupWebController();
    
    setupListeners();
    
    this.webController.finishSetup();
  }
  

  @Override
  protected void onStart()
  {
    super.onStart();
  }
  

  @Override
  protected void onPause()
  {
    super.onPause();
    
    this.webController.getWebView().pauseTimers();
  }
  

  @Override
  protected void onResume()
  {
    super.onResume();
    
    this.webController.onResumeController();
  }
  
  public void loadUrl2(String url)
  {
    this.webController.loadUrl(url);
  }
  
  @Override
  public void onBackPressed() {
    this.webController.handleBack();
  }
}
