/*
 * Wraps a SealForClient in exchange mode. initSeal reads a profile id from string resources,
 * copies the seal file from assets into the app data directory the first time it is missing, and
 * opens the seal on that file. After initSeal has returned true, enc turns a payload and a set of
 * allowed ids into an exchange request string, and dec unseals an exchange response string back to
 * text. Both return null instead of throwing when the seal library reports an error. Both need
 * initSeal to have succeeded first, because seal stays null until then.
 */
package com.zennelor.nexsign.client.uma.devkit.security.seal;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.zennelor.nexsign.client.uma.devkit.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import crypto.message.SingleCipherMessage;

import sealing.SealForClient;

import sealerror.DecodeException;
import sealerror.ExchangeException;
import sealerror.NullArgumentException;
import sealerror.KeyException;
import sealerror.LookupException;
import sealerror.SealCryptoException;
import sealerror.SealStateException;
import sealerror.VersionException;

import sealerror.MessageException;

public final class SealObjWrapper {


    private static final String logTag = SealObjWrapper.class.getSimpleName();
    private final String sealFilePath;
    private final Context context;
    private SealForClient seal = null;

    private SealObjWrapper(Context context) {
        this.context = context;
        // The local copy sits directly in the app's private data directory under a name different
        // from the asset's, and initSeal's existence check looks only at this path.
        this.sealFilePath = context.getApplicationInfo().dataDir + "/nexsign-local-s1.bin";
    }

    /**
     * Copies the bundled asset to sealFilePath. Returns false on any IOException, after removing
     * any partial file so that later runs copy again.
     */
    private boolean copySealFromAssets() {
        OutputStream outputStream = null;
        try {
            InputStream inputStream = context.getAssets().open("nexsign-uma-s1.bin");
            File outputFile = new File(sealFilePath);
            outputStream = new FileOutputStream(outputFile);
            byte[] buffer = new byte[1024];
            int length = 0;
            // read returns -1 at end of stream, which ends the loop, and each pass writes only the
            // bytes that were actually read.
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
            inputStream.close();
        } catch (IOException e) {
            new File(sealFilePath).delete();
            return false;
        } finally {
            try {
                if (outputStream != null) outputStream.close();
            } catch (IOException e) {
                Log.w(logTag, e.getMessage());
            }
        }
        return true;
    }

    private boolean sealFileExists(String seal) {
        return new File(seal).exists();
    }

    /**
     * Instances are made only here; the constructor just fixes the file path and does no I/O.
     */
    public static SealObjWrapper newInstance(Context context) {
        return new SealObjWrapper(context);
    }

    /**
     * There are two stages, and each turns its own exceptions into a logged null: the string is
     * first parsed into a SingleCipherMessage, which is then unsealed with the seal opened by
     * initSeal.
     */
    public String dec(String message) {
        SingleCipherMessage cm = null;

        try {
            cm = new SingleCipherMessage(message);
        } catch (NullArgumentException | DecodeException | VersionException e) {
            Log.d(logTag, "ExchangeResponseMessage exception : " + e);
            return null;
        }

        String result = null;
        try {
            result = seal.unsealExchangeResponse(cm);
        } catch (ExchangeException | DecodeException | SealStateException e) {
            Log.d(logTag, "finishExchange exception : " + e);
            return null;
        }

        return result;
    }

    /**
     * The allowed ids and the payload are stored on the seal before the request is built, so
     * makeExchangeRequest reads them; a MessageException gives null.
     */
    public String enc(String payload, String[] keys) {
        seal.setAllowedIds(keys);
        seal.setClientInfo(payload);
        String encMessage = null;
        try {
            encMessage = seal.makeExchangeRequest().toString();
        } catch (MessageException e) {
            Log.d(logTag, "makeExchangeRequest exception : " + e.getMessage());
            return null;
        }

        return encMessage;
    }

    public boolean initSeal() {
        String sealProfileId = null;
        try {
            sealProfileId = context.getResources().getString(R.string.nexsign_uma_s1_id);
        } catch (Resources.NotFoundException e) {
            return false;
        }

        // A profile id resource holding the literal text "empty" counts as unset, and initSeal
        // fails just as it does when the resource is missing.
        String undefinedValue = "empty";
        if (undefinedValue.equals(sealProfileId)) {
            return false;
        }
        // The asset is copied only when the local file is absent, so later calls reuse the file
        // that is already there.
        if (sealFileExists(this.sealFilePath) == false) {
            if (copySealFromAssets() == false) {
                Log.d(logTag, "seal createLocalSealBin() error");
                return false;
            }
        }
        try {
            // seal becomes non-null only once this succeeds; on any of the three exceptions it
            // keeps its old value and false is returned.
            this.seal = new SealForClient(sealFilePath, sealProfileId, SealForClient.SealMode.EXCHANGE_MODE);
        } catch (SealCryptoException | KeyException | LookupException e) {
            Log.d(logTag, "seal init exception : " + e.getMessage());
            return false;
        }

        return true;
    }
}
