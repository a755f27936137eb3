/*
 * Hosts a WebViewController in a title-less popup layout that shows the pay panel and hides the
 * notice banner, then loads the controller's requested URL with caching off. Activity results and
 * resume go to the controller, pause stops WebView timers, and the close button ends through the
 * controller with an empty result.
 */
package com.melvirio.mcare.view.popup;

import android.view.View;

import app.webview.WebViewController;
import databinding.PopupBinding;

public class WebViewPayExtraActivity extends android.app.Activity
{
  PopupBinding binding;
  private WebViewController webController = new WebViewController(this);
  
  private void setupViews() {
    // 0 is View.VISIBLE and 8 is View.GONE, so the banner takes no space.
    this.binding.payLayout.setVisibility(0);
    this.binding.noticeBanner.setVisibility(8);
    this.binding.payCloseButton.setOnClickListener(this::onCloseClick);
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    this.webController.onActivityResult(requestCode, resultCode, data);
  }
  
  @Override
  protected void onCreate(android.os.Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    // 1 is Window.FEATURE_NO_TITLE, and it must be requested before setContentView or Android
    // throws.
    requestWindowFeature(1);
    
    this.binding = PopupBinding.inflate(getLayoutInflater());
    
    setContentView(this.binding.getRoot());
    
    this.webController.attachContainer(this.binding.webContainer);
    this.webController.initWebView();
    setupViews();
    // Mode 2 is WebSettings.LOAD_NO_CACHE, set before loadRequestedUrl so the first page also
    // skips the cache.
    this.webController.getWebView().getSettings().setCacheMode(2);
    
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
    
    // pauseTimers pauses timers for every WebView in the process, not only this one.
    this.webController.getWebView().pauseTimers();
  }
  

  @Override
  protected void onResume()
  {
    super.onResume();
    this.webController.onResume();
  }
  
  public void setOrientation(String orientation) {
    this.webController.setOrientation(orientation);
  }
  
  public void loadUrl(String url) {
    this.webController.loadUrl(url);
  }
  
  private void onCloseClick(View v)
  {
    this.webController.finishWithResult("");
  }
  
  // Back navigation is disabled while a payment page is shown.
  @Override
  public void onBackPressed()
  {
  }
}
