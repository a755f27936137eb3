/*
 * Hosts a single web page inside the activity and ties its lifecycle to the activity's callbacks.
 * attachContainer must run before initWebView, because the popup client and the cookie settings
 * are given the web view at that moment. Then loadRequestedUrl opens the address passed in the
 * launch intent, using GET or POST. Back presses move through any popup first, then the main
 * page's history, and finally close the activity. Results from other screens can load a
 * close-callback URL into the page.
 */
package app.webview

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Toast
import app.mcare.util.DataUtil
import app.mcare.util.DeviceUtils
import app.settings.AppSettings
import app.settings.AppSettings.RequestCode
import app.web.JsBridge
import app.web.PaymentWebViewClient
import app.web.PopupChromeClient

class WebViewController(private val activity: Activity) {
    var webView: WebView? = null
    var chromeClient: PopupChromeClient? = null
        private set
    /**
     * Applied through DeviceUtils.applyOrientation on every onResume, so a change takes effect at
     * the next resume.
     */
    var orientation = "portrait" // 기본 세로 (나중에 바꿀 수 있음)

    fun finishWithResult(callbackValue: String) {
        // This local shadows the property and reports the configuration's current orientation as
        // an Int, not the stored string.
        val orientation = activity.resources.configuration.orientation
        val output = Intent()

        output.putExtra(AppSettings.BridgeKey.CALLBACK_FN.toString(), callbackValue)
        output.putExtra("orientation", orientation)

        activity.setResult(Activity.RESULT_OK, output)
        activity.finish()
    }

    /**
     * The page's web view goes into the container, below where PopupChromeClient puts popups.
     */
    fun attachContainer(container: ViewGroup) {
        // Index 0 puts the web view beneath any views added to the container later.
        webView = WebView(activity).also { container.addView(it, 0) }
    }

    fun loadUrl(url: String) {
        webView?.loadUrl(url)
    }

    fun initWebView() {
        // Gets whatever webView holds now, so calling this before attachContainer hands the client
        // null.
        chromeClient = PopupChromeClient(activity, webView)

        webView?.apply {
            // JS Bridge
            addJavascriptInterface(JsBridge(activity, this), "Android")
            webViewClient = PaymentWebViewClient(activity)
            webChromeClient = chromeClient

            // --- 하드웨어 가속 ---
            setBackgroundColor(Color.TRANSPARENT)
            setLayerType(View.LAYER_TYPE_HARDWARE, null)
            setVerticalScrollBarEnabled(false)
            setHorizontalScrollBarEnabled(false)

            settings.apply {
                javaScriptEnabled = true
                domStorageEnabled = true
                setSupportMultipleWindows(true)
                mediaPlaybackRequiresUserGesture = false

                // HTTPS 사이트 내부에서 HTTP 리소스 로드 차단
                mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW

                // 캐시 설정
                cacheMode = WebSettings.LOAD_DEFAULT

                // 텍스트 줌 고정 (안드로이드 글씨 크기 설정 무시)
                textZoom = 100

                // Keeps the default user agent and appends the device uuid and the package name to
                // it.
                userAgentString = userAgentString + "  uuid: ${DeviceUtils.getUuid(activity)} samplevendor:${activity.application.packageName}"

                // 렌더링 우선순위
                setRenderPriority(WebSettings.RenderPriority.HIGH)
                // WebView 크기에 맞춰 페이지 표시
                loadWithOverviewMode = true
                useWideViewPort = true // html 자체 viewport meta 태그 사용

                // 줌 컨트롤
                builtInZoomControls = true
                setSupportZoom(true)
                displayZoomControls = false
            }
        }

        // 웹 콘텐츠 디버깅 비활성화
        WebView.setWebContentsDebuggingEnabled(false)

        // --- 쿠키 설정 (3rd party 허용) ---
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        cookieManager.setAcceptThirdPartyCookies(webView, true)
    }

    fun loadRequestedUrl() {
        val bundle = activity.intent.extras
        // A missing extras bundle and a missing key both become an empty string, so the blank
        // check below handles both cases.
        val url = bundle?.getString(AppSettings.BridgeKey.BROWSING_URL.toString()) ?: ""

        if (DataUtil.isBlank(url)) {
            Toast.makeText(activity, "주소가 정확하지 않습니다.", Toast.LENGTH_SHORT).show()
            activity.finish()
            return
        }

        val method = bundle?.getString(AppSettings.BridgeKey.METHOD.toString()) ?: ""
        val params = bundle?.getString(AppSettings.BridgeKey.PARAMETERS.toString()) ?: ""

        // Only an exact "POST" sends the params as a body, encoded as UTF-8 by toByteArray. Any
        // other value, including an empty one, loads the URL with GET.
        if ("POST" == method) {
            webView?.postUrl(url, params.toByteArray())

        } else {
            webView?.loadUrl(url)
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // activityResult이후 실행
        // 창이 닫힐 때 넘어온 콜백을 웹뷰에 로딩시킨다.
        var requestCode = RequestCode.fromCode(requestCode)
        // 결과 코드 520이면 닫힘 콜백으로 처리
        if (resultCode == 520) {
            // Result code 520 counts as a close callback whatever request code came back.
            requestCode = RequestCode.AFTER_EXTRA_CLOSE_CALLBACK
        }

        if (requestCode == RequestCode.AFTER_EXTRA_CLOSE_CALLBACK && data != null) {
            var closeUrl: String? = data.getStringExtra("closeCallback")
            // A null extra becomes an empty string, so the blank check skips loading.
            if (closeUrl == null) closeUrl = ""

            if (!DataUtil.isBlank(closeUrl)) {
                webView?.loadUrl(closeUrl)
            }
        }
    }

    fun onBackPressed() {
        // 1. 팝업 처리
        if (chromeClient != null && chromeClient!!.isNavigated) {
            if (chromeClient!!.popupView != null && chromeClient!!.popupView!!.canGoBack()) {
                chromeClient!!.popupView?.goBack()
            } else {
                chromeClient!!.popupView?.loadUrl("javascript:window.close();")
            }
            return
        }

        // 2. 메인 웹뷰 뒤로가기
        if (webView != null && webView!!.canGoBack()) {
            webView?.goBack()
            return
        }

        // 3. 더 이상 뒤로 갈 수 없을 때 즉시 종료
        finishWithResult("") // 빈 값으로 종료 콜백
    }

    fun onResume() {
        // Restarts the JavaScript timers. In WebView these timers are shared by every web view in
        // the process.
        webView?.resumeTimers()

        // 기기 환경 설정 호출 (Orientation 등)
        DeviceUtils.applyOrientation(activity, orientation)
    }
}
