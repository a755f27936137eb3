/*
 * Finds the broadcast receivers registered for this app's own actions. For each action suffix it
 * prefixes the package name, asks PackageManager for the receivers that match, and collects their
 * class names in first-found order without duplicates.
 */
package push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

public class BroadcastReceiverScanner {
   /**
    * This is a static field, so each new scanner overwrites the context that every instance uses.
    */
   static Context appContext;

   public BroadcastReceiverScanner(Context context) {
      appContext = context;
   }

   public List<String> findReceiverClasses(String[] actionFilter) {
      PackageManager packageManager = appContext.getPackageManager();
      List<String> receiverClassNames = new ArrayList();

      for (String filter : actionFilter) {
         // For example, with package "a.b" the suffix ".ACTION_UPNS" becomes the action
         // "a.b.ACTION_UPNS".
         Intent intent = new Intent(appContext.getPackageName() + filter);
         for (ResolveInfo info : packageManager.queryBroadcastReceivers(intent, 0)) {
            ActivityInfo activityInfo = info.activityInfo;
            if (activityInfo != null && !receiverClassNames.contains(activityInfo.name)) {
               receiverClassNames.add(activityInfo.name);
            }
         }
      }

      return receiverClassNames;
   }
}
