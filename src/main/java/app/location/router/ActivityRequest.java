/*
 * Extends CallbackRequest with an activityHandler field; two requests are equal when their
 * handlers are equal, otherwise equality falls back to the inherited identity check.
 */
package app.location.router;

import com.huawei.location.activity.b_2;

public final class ActivityRequest extends CallbackRequest {
    public b_2 activityHandler;

    @Override
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof ActivityRequest) {
            if (this.activityHandler.equals(((ActivityRequest) obj).activityHandler)) {
                return true;
            }
        }
        return super.equals(obj);
    }
}
