/*
 * Reads signing and install facts about apps through the PackageManager, and clears this app's
 * notifications. getAppSignature looks up the running package's signing certificate and hashes its
 * bytes with HashUtil. It uses the SigningInfo API on Android P and later and the older signatures
 * array before that. Lookup or hashing failures are logged and give null. isAppInstalled turns a
 * failed package lookup into false.
 */
package app.mcare.util;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;

import app.logging.Logger;
import framework.McareFrameworkException;

/**
 * 애플리케이션 제어를 위한 유틸리티 클래스
 */
public class AppUtil {

	public static void cancelAllNotifications(final Context context){
		// 생성된 모든 notification을 취소한다.
		((NotificationManager)context
				.getSystemService(Context.NOTIFICATION_SERVICE))
				.cancelAll();
	}


	/**
	 * 사용하는 인증서의 어프리케이션 서명에 대한 함수입니다.
	 * @param context application 컨텍스트
	 * @return 사용하는 인증서의 어프리케이션 서명
	 */
	@SuppressLint("PackageManagerGetSignatures")
	public static String getAppSignature(Context context) {
		String SHA256 = null;
		try {
			// GET_SIGNING_CERTIFICATES and signingInfo exist only from API 28, so older devices
			// take the GET_SIGNATURES branch.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				SigningInfo si = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES).signingInfo;
				// With several signers the first current APK signer is hashed; otherwise the first
				// certificate-history entry is hashed.
				if(si.hasMultipleSigners()) {
					SHA256 = HashUtil.hash(null,si.getApkContentsSigners()[0].toByteArray());
				}else {
					SHA256 = HashUtil.hash(null,si.getSigningCertificateHistory()[0].toByteArray());
				}
			} else {
				Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
				SHA256 = HashUtil.hash(null, signatures[0].toByteArray());
			}

		} catch (NameNotFoundException e) {
			Logger.error(AppUtil.class, "NAME NOT FOUND EXCEPTION: " + e.getMessage(), e);
		} catch (McareFrameworkException e){
			Logger.error(AppUtil.class, "MCARE FRAMEWORK EXCEPTION: " + e.getMessage(), e);
		}

		// Null here means the package lookup or the hash failed.
		return SHA256;
	}

	/**
	 * 해당 package 설치여부를 체크합니다.
	 * @param context application 컨텍스트
	 * @param packageName 패키지 명
	 * @return 설치 true, 미설치 false
	 */
	public static boolean isAppInstalled(Context context, String packageName) {

		boolean installed;

		try {
			// Only the lookup's success matters; an absent package throws NameNotFoundException,
			// and the returned info is discarded.
			context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
			installed = true;
		} catch (NameNotFoundException e) {
			installed = false;
			Logger.error(AppUtil.class, "isAppInstalled error: " + e.getMessage(), e);
		}
		return installed;
	}
}
