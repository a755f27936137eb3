/*
 * Appends timestamped lines to a log file in a "log" directory chosen once by init, and keeps at
 * most one older file beside it. All state is static and shared: the stored application context,
 * the chosen directory and a flag that makes writeLog call initDefault on first use. Each writeLog
 * call formats the line, rotates the file if it has grown past the size limit, then appends.
 */
package app.logging;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateFormat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class FileLogger {

	private static Context appContext;
	private static boolean useExternalStorage = true;
	private static boolean initialized = false;

	private static String logDir = "";
	private static String logFileName = "pushlog.log";
	private static String oldLogFileName = "pushlog_old.log";
	/**
	 * Size limit in bytes: 500 * 1024 = 512000. It is checked before each append, so the file can
	 * pass it by one line.
	 */
	private static int maxLogSize = 500 * 1024;


	/**
	 * mkdir creates only one level, so each prefix of the path is built and created in turn. A
	 * separator is put before every token, so the path is always treated as absolute.
	 */
	public static void createDirectories(String dir) {
        String[] tokens = dir.split("/");
        String temp = "";
        for(int i=0; i<tokens.length; i++) {
            temp = temp + File.separator + tokens[i];
            File file = new File(temp);
            if(!file.exists()) {
                file.mkdir();
            }
        }
    }


	private static String formatTimestamp()
	{
		long dvNow = new Date().getTime();
		// "hh" is the 12-hour clock, so morning and evening hours print the same.
		return DateFormat.format("yyyy-MM-dd hh:mm:ss", dvNow).toString();
	}


	public static void init(Context context, boolean useExternalStorage) {
		// The application context is kept so that initDefault can run init again later.
		FileLogger.appContext = context.getApplicationContext();
		FileLogger.initialized = true;

		try {
			if (useExternalStorage) {
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					// When external storage is mounted, the directory is the parent of the app's
					// external files dir plus "/log"; otherwise it is the storage root plus
					// "/log".
					FileLogger.logDir = context.getExternalFilesDir(null).getParent()+"/log";
				} else {
					FileLogger.logDir = Environment.getExternalStorageDirectory().getCanonicalPath() + "/log";
				}
			} else {
				FileLogger.logDir = context.getFilesDir().getParent() + "/log";
			}
		} catch (IOException e) {
			// getCanonicalPath can throw, and in that case the code falls back to internal app
			// storage.
			FileLogger.logDir = context.getFilesDir().getParent()+"/log";
		}

		createDirectories(FileLogger.logDir);
	}

	/**
	 * Write the content to new line
	 */
	public static void writeLog(String formatStr, Object... param) {
		if (!initialized) {
			initDefault();
		}

		// A null or empty format writes nothing.
		if (TextUtils.isEmpty(formatStr)) return;
		String content;

		FileOutputStream fos = null;

		try {
			// With no arguments the text is used as is, so a '%' in it is not parsed as a format
			// specifier.
			if (param.length == 0) {
				content = formatStr;
			} else {
				content = String.format(formatStr, param);
			}

			content = formatTimestamp() + " " + content + "\r\n";

			String filePath = FileLogger.logDir+"/"+FileLogger.logFileName;
			String oldFilePath = FileLogger.logDir+"/"+FileLogger.oldLogFileName;

			File f = new File(filePath);
			File fOld = new File(oldFilePath);
			if(!f.exists()){
			    f.createNewFile();
			}
			else if (f.length() > maxLogSize) {
				if (!fOld.exists()) {
					fOld.createNewFile();
					f.renameTo(fOld);
				}
				else {
					fOld.delete();
					f.renameTo(fOld);
				}
			}

			// The true argument opens the file for appending.
			fos = new FileOutputStream(f, true);
			fos.write(content.getBytes());
		} catch (IOException e) {
			// Failures are printed, not thrown, so a caller never sees a logging error.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void initDefault() {
		init(appContext, useExternalStorage);
	}
}
