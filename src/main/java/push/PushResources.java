/*
 * Holds one integer constant, resourceId, and no other members.
 */
package push;

public final class PushResources {
   public static final int resourceId = 2131755478;
}
