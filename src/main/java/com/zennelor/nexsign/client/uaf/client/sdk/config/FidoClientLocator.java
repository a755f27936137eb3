package com.zennelor.nexsign.client.uaf.client.sdk.config;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.List;

/**
 * Locates suitable FIDO Client based on given criteria
 */
public final class FidoClientLocator {
    private static final String TAG = "a";
    private static Context appContext;

    /**
     * List of available clients loaded from asset. If the asset can't be read, the list
     * is null.
     */
    private final List<ClientEntry> clients;

    /**
     * Result of finding client
     */
    public ClientEntry selectedClient;

    /**
     * Constructor to load the clients from the asset
     */
    private FidoClientLocator() {
        List<ClientEntry> list = MetadataLoader.loadClients(appContext);
        this.clients = list;
    }

    /**
     * An instance is created upon the first request.
     */
    public static FidoClientLocator getInstance(Context baseContext) {
        // Every call replaces the shared context, but the instance and its client list are built
        // only once, from the context passed on the first call.
        appContext = baseContext;
        return SingletonHolder.INSTANCE;
    }

    /**
     * Find a fido client installed on the device with selection criteria.
     */
    public final void findInstalledClient() {
        PackageManager pm = appContext.getPackageManager();
        // A null list means the asset could not be read or parsed; an empty list instead falls
        // through to the same placeholder below.
        if (clients == null) {   // The case when asset file is damaged
            // The placeholder's package name is a single space, which BaseOperation treats as "no
            // client" and refuses to launch.
            selectedClient = new ClientEntry("NotFound", "NotFound", " ", " ");
            return;
        }

        // The loop does not stop at a match, so when several listed packages are installed the
        // last one in asset order wins.
        for (ClientEntry c : clients) {
            try {
                pm.getApplicationInfo(c.packageName, PackageManager.GET_META_DATA);
                selectedClient = c;
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
        }

        // if no client was selected, return default client info
        if (selectedClient == null) {
            selectedClient = new ClientEntry("NotFound", "NotFound", " ", " ");
        }
    }

    /**
     * See "Initialization-on-demand holder idiom"
     */
    private static final class SingletonHolder {
        public static final FidoClientLocator INSTANCE = new FidoClientLocator();
    }
}
