/*
 * Runs a popup web screen and delegates all WebView work to WebViewController. onCreate inflates
 * PopupBinding, attaches the container, initialises the WebView, wires the buttons, and loads the
 * requested URL last. Each toolbar button acts on the chrome client's popup view when isNavigated
 * reports a child window, and on the main WebView otherwise.
 */
package com.melvirio.mcare.view.popup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.webview.WebViewController;
import databinding.PopupBinding;

public class WebViewExtraActivity extends Activity
{
  PopupBinding binding;
  /**
   * Built with this activity when the instance is constructed, before onCreate, so the controller
   * holds the activity from the start.
   */
  private WebViewController webController = new WebViewController(this);
  
  private void setupListeners() {
    // A true NOTICE_POPUP extra hides the notice banner. A missing intent or missing extras leaves
    // it as laid out.
    if ((getIntent() != null) && (getIntent().getExtras() != null) && (getIntent().getExtras().getBoolean("NOTICE_POPUP"))) {
      this.binding.noticeBanner.setVisibility(8);
    }
    
    this.binding.backButton.setOnClickListener(this::onBackButtonClick);
    this.binding.forwardButton.setOnClickListener(this::onForwardButtonClick);
    this.binding.refreshButton.setOnClickListener(this::onRefreshButtonClick);
    this.binding.closeButton.setOnClickListener(this::onCloseButtonClick);
  }
  
  /**
   * In a child window with no history, back runs window.close() in that page instead of leaving
   * it. A null popup view makes back do nothing.
   */
  private void onBackButtonClick(View v) {
    if (this.webController.getChromeClient().isNavigated()) {
      if (this.webController.getChromeClient().getPopupView() != null) {
        if (this.webController.getChromeClient().getPopupView().canGoBack()) {
          this.webController.getChromeClient().getPopupView().goBack();
        } else {
          this.webController.getChromeClient().getPopupView().loadUrl("javascript:window.close();");
        }
      }
    }
    else if (this.webController.getWebView().canGoBack()) {
      this.webController.getWebView().goBack();
    }
  }
  
  private void onForwardButtonClick(View v)
  {
    if (this.webController.getChromeClient().isNavigated()) {
      if ((this.webController.getChromeClient().getPopupView() != null) && 
        (this.webController.getChromeClient().getPopupView().canGoForward())) {
        this.webController.getChromeClient().getPopupView().goForward();
      }
    } else if (this.webController.getWebView().canGoForward()) {
      this.webController.getWebView().goForward();
    }
  }
  
  private void onRefreshButtonClick(View v) {
    if (this.webController.getChromeClient().isNavigated()) {
      if (this.webController.getChromeClient().getPopupView() != null) {
        this.webController.getChromeClient().getPopupView().reload();
      }
    } else {
      this.webController.getWebView().reload();
    }
  }
  
  /**
   * A child window is closed by script. Only with no child window is an empty result handed to
   * finishWithResult.
   */
  private void onCloseButtonClick(View v) {
    if (this.webController.getChromeClient().isNavigated()) {
      if (this.webController.getChromeClient().getPopupView() != null) {
        this.webController.getChromeClient().getPopupView().loadUrl("javascript:window.close();");
      }
    }
    else {
      this.webController.finishWithResult("");
    }
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // Results are passed on to the controller after the base handling.
    this.webController.onActivityResult(requestCode, resultCode, data);
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    // This must come before setContentView, since window features cannot be requested once content
    // is set.
    requestWindowFeature(1);
    
    this.binding = PopupBinding.inflate(getLayoutInflater());
    
    setContentView(this.binding.getRoot());
    
    this.webController.attachContainer(this.binding.webContainer);
    
    this.webController.initWebView();
    
    setupListeners();
    
    this.webController.loadRequestedUrl();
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
    
    // pauseTimers is process-wide, so it pauses the timers of every WebView in the app.
    this.webController.getWebView().pauseTimers();
  }
  

  @Override
  protected void onResume()
  {
    super.onResume();
    
    this.webController.onResume();
  }
  
  /**
   * Public entry points that only forward to the controller.
   */
  public void setOrientation(String orientation) {
    this.webController.setOrientation(orientation);
  }
  
  public void loadUrl(String url)
  {
    this.webController.loadUrl(url);
  }
  
  @Override
  public void onBackPressed() {
    // Back is handled entirely by the controller; super.onBackPressed is not called here.
    this.webController.onBackPressed();
  }
}
