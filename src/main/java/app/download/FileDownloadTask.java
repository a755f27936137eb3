/*
 * Downloads one file named in a bridge request into the app's private storage on a background
 * thread, showing a progress dialog meanwhile. The constructor shows the dialog, onPreExecute
 * takes a partial wake lock, and doInBackground releases that lock in its finally block. The
 * number of bytes written, or -1, goes to onPostExecute, which dismisses the dialog.
 */
package app.download;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;

import com.melvirio.mcare.MCareApplication;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import app.message.BridgeRequest;
import app.settings.AppSettings;
import app.logging.Logger;

/**
 * The task holds the given Activity for the dialog and for openFileOutput until it is collected.
 */
@SuppressLint("StaticFieldLeak")
public class FileDownloadTask extends AsyncTask<BridgeRequest, String, Long> {
    private final Activity activity;
    private final ProgressDialog progressDialog;

    // 전원관리를 위해
    private PowerManager.WakeLock wakeLock;

    public FileDownloadTask(Activity activity) {
        super();
        this.activity = activity;
        // The dialog is shown as soon as the task is built, before execute, and stays
        // indeterminate until a progress update arrives.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("다운로드중");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);

        progressDialog.show();
    }
    // 백그라운드 처리 시작
    @Override
    @SuppressLint("DefaultLocale")
    protected Long doInBackground(BridgeRequest... bridgeRequests) {
        // Only the first request is read; its data map must hold the URL under FILE_PATH and the
        // target name under FILE_NAME.
        BridgeRequest request = bridgeRequests[0];
        InputStream input = null;
        OutputStream output = null;
        String fileUrl = request.getDataMap().get(AppSettings.BridgeKey.FILE_PATH.toString());
        String fileName = request.getDataMap().get(AppSettings.BridgeKey.FILE_NAME.toString());
        // Stays -1 unless the read loop ends normally, so every caught error returns -1.
        long total = -1;
        try {
            URL url = new URL(fileUrl);
            URLConnection conn = url.openConnection();
            // 연결
            conn.connect();
            // 읽기세팅
            input = new BufferedInputStream(url.openStream(), 8192);
            // 쓰기세팅
            output = activity.openFileOutput(fileName, Context.MODE_PRIVATE);

            // 읽고 쓰기 반복
            byte[] buffer = new byte[1024];
            long count = 0;
            int read = 0;
            while ((read = input.read(buffer)) != -1) {
                // Cancellation is checked once per chunk; the partly written file is left as it
                // is, and the finally block still runs.
                if (isCancelled()) {
                    input.close();
                    return (long) -1;
                }
                // For example, reads of 1024, 1024 and 500 bytes give a count of 2548.
                count += read;
                output.write(buffer, 0, read);
            }
            // 읽기가 끝난 뒤의 오류에서는 받은 크기를 그대로 반환
            total = count;

            // 완료
            output.flush();
        } catch (FileNotFoundException fileNotFoundException) {
            Logger.d(getClass(), "FILE NOTFOUND ERROR: " + fileNotFoundException.getMessage(), fileNotFoundException);
        } catch (IOException e) {
            Logger.d(getClass(), "IO ERROR: " + e.getMessage(), e);
        } catch (Exception e) {
            Logger.d(getClass(), "UNKNOWN ERROR: " + e.getMessage(), e);
        } finally {
            // Close errors are ignored, and the wake lock is released whether the download
            // succeeded, failed or was cancelled.
            try {
                if (output != null) {
                    output.close();
                }

                if (input != null) {
                    input.close();
                }
            } catch (IOException ignored) {

            }
            // 전원관리 해제
            wakeLock.release();
        }
        return total;

    }

    // 업데이트
    @Override
    protected void onProgressUpdate(String... progress) {
        // progress[0] must be an integer string on a 0 to 100 scale, such as "40", or parseInt
        // throws; progress[1] replaces the message.
        super.onProgressUpdate(progress);
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(100);
        progressDialog.setProgress(Integer.parseInt(progress[0]));
        progressDialog.setMessage(progress[1]);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // 전원관리
        PowerManager pm = (PowerManager) MCareApplication.getInstance().getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running during the download, tagged with this class
        // name.
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        wakeLock.acquire();
    }

    @Override
    protected void onPostExecute(Long result) {
        // AsyncTask calls onCancelled instead of this method after cancel, so this dismissal only
        // happens on a normal finish.
        super.onPostExecute(result);
        progressDialog.dismiss();
    }


}
