/*
 * create() returns a new Action builder, whose run() only calls the inherited checkPermissions().
 */
package app.factory;

import app.builder.BaseBuilder;

public class Provider {

    public static Action create() {
        return new Action();
    }

    public static class Action extends BaseBuilder<Action> {

        @Override
        public void run() {
            checkPermissions();
        }

    }
}
