package auth.fido;

import android.app.Activity;
import android.content.Context;

import com.zennelor.nexsign.client.uma.storage.UmaStorageKit;

import fido.BioType;
import fido.FidoCallback;
import fido.FidoConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Base for FIDO clients, holding each instance's Activity and FidoCallback plus a static registry
 * of FidoConfig objects keyed by BioType that every subclass shares. Configs go in through
 * registerConfig and come out through getConfig, which throws a RuntimeException naming the type
 * when none was registered. Registering the same type again replaces the earlier config.
 */
abstract public class BaseFidoClient {

    protected Activity activity;
    protected FidoCallback config;

    private static Context appContext;
    private static Map<BioType, FidoConfig> configs = new HashMap<>();

    public BaseFidoClient(Activity activity, FidoCallback config) {
        this.activity = activity;
        this.config = config;
    }

    protected static FidoConfig getConfig(BioType type) {
        if (!configs.containsKey(type)) {
            throw new RuntimeException(String.format("No config is available, please add proper config :: FidoType -> %s", type.name()));
        }

        return configs.get(type);
    }

    public static void initialize(Context context) {
        BaseFidoClient.appContext = context;
        UmaStorageKit.initializeStorage(context, UmaStorageKit.UmaStorageType.WBC);
    }


    public static void registerConfig(BioType type, FidoConfig config) {
        configs.put(type, config);
    }
}
