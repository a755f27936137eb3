/*
 * Maps a command name to a task built from the same callback, context and data, and returns it as
 * a PendingTaskHandler. Unknown names give null, so callers must check the result before using it.
 */
package unnamed;

import android.content.Context;

import java.util.Objects;

public class CommandFactory {

    /**
     * Receives a short status code and the response bytes a task produces.
     */
    public interface ResponseCallback {
        void onResponse(short status, byte[] response);
    }

    public static PendingTaskHandler create(
            final Context context, final String command, final byte[] data,
            ResponseCallback callback
    ) {
        Objects.toString(callback);

        BaseUafTask commandTask = null;
        // Matching uses String.equals, so names are exact and case-sensitive, and a null command
        // throws NullPointerException here.
        switch (command) {
            case "Deregister":
                commandTask = new DeregisterCommandProcessor(callback, context, data);
                break;
            case "Register":
                commandTask = new RegisterResponseTask(callback, context, data);
                break;
            case "Authenticate":
                commandTask = new UafRequestProcessor(callback, context, data);
                break;
            case "GetInfo":
                commandTask = new GetInfoTask(callback, context, data);
                break;
            case "OpenSettings":
                commandTask = new OpenSettingsTask(callback, context, data);
            default:
                break;
        }
        if (null != commandTask) {
            commandTask.toString();
        }
        return commandTask;
    }
}
