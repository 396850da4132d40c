/*
 * Abstract base holding a request's PendingIntent and RouterCallback in public, mutable fields.
 */
package app.location.router;

import android.app.PendingIntent;


public abstract class CallbackRequest {
    public PendingIntent pendingIntent;
    public RouterCallback routerCallback;
}
