/*
 * Keeps two shared CallbackManager instances, created on first request by getAtManager with mode 0
 * and getArManager with mode 1. Each getter uses double-checked locking on its own lock object
 * with a volatile field, so concurrent first calls build one instance and every thread sees it
 * fully constructed.
 */
package app.location.router;

import com.huawei.location.lite.common.chain.d_2;

public final class CallbackManager extends d_2 {
    public static volatile CallbackManager atInstance;
    public static volatile CallbackManager arInstance;
    public static final byte[] atLock = new byte[0];
    public static final byte[] arLock = new byte[0];
    public final int mode;

    public CallbackManager(int i) {
        super(2);
        this.mode = i;
    }

    /**
     * @return the AT Callback Manager instance
     */
    public static CallbackManager getAtManager() {
        if (atInstance == null) {
            synchronized (atLock) {
                if (atInstance == null) {
                    atInstance = new CallbackManager(0);
                }
            }
        }
        return atInstance;
    }

    /**
     * @return the AR Callback Manager instance
     */
    public static CallbackManager getArManager() {
        if (arInstance == null) {
            synchronized (arLock) {
                if (arInstance == null) {
                    arInstance = new CallbackManager(1);
                }
            }
        }
        return arInstance;
    }

    @Override
    public final String n() {
        // Only mode 0 gives the AT name; any other value, including 1, gives the AR name.
        switch (mode) {
            case 0:
                return "ATCallBackManager";
            default:
                return "ARCallbackManager";
        }
    }
}
