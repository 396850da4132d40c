/*
 * Requests a credential by putting the client, context, policy and network capability into a keyed
 * table and passing the request to d.c. Every field must be set before requestCredential is
 * called, since each is read directly and urlProvider is dereferenced to get the credentials URL.
 * After the call, whether it returns or throws, the value left in d.a picks the name stored in
 * algorithm, so algorithm always reflects the latest request.
 */
package ucs.remote;

import android.content.Context;

import androidx.appcompat.widget.v_2;

import com.huawei.wisesecurity.ucs.credential.Credential;
import com.huawei.wisesecurity.ucs.credential.CredentialClient;
import com.huawei.wisesecurity.ucs.credential.outer.NetworkCapability;

import java.util.HashMap;

import app.util3.ScreenHolder;
import exceptions.CredentialException;
import holders.ActivityHolder;

/**
 * 凭证请求者类
 */
public final class CredentialRequester {

    public String appId;

    public Context context;

    public ActivityHolder policy;

    public CredentialClient credentialClient;

    public ServiceUrls urlProvider;

    public NetworkCapability networkCapability;

    public String algorithm;

    /**
     * 请求凭证
     *
     * @param typeFlag     类型标志
     * @param credentialId 凭证ID
     * @param payload      负载
     * @return 请求到的凭证对象
     * @throws CredentialException 如果请求凭证失败
     */
    public Credential requestCredential(int typeFlag, String credentialId, String payload) throws CredentialException {
        // ScreenHolder serves only as a temporary carrier: its four slots are filled from the
        // fields here and read back below with casts.
        ScreenHolder helper = new ScreenHolder(17, false);
        helper.owner = credentialClient;
        helper.primary = context;
        helper.tertiary = policy;
        helper.secondary = networkCapability;

        v_2 d = new v_2();
        HashMap hashMap = new HashMap<>();
        // The map is attached to d before any entries are added, and d keeps the same map object,
        // so d sees all four entries keyed 0 to 3.
        d.b = hashMap;
        d.c = (NetworkCapability) helper.secondary;
        ActivityHolder holder = (ActivityHolder) helper.tertiary;
        AdvertisingHelper advertisingHelper = new AdvertisingHelper((CredentialClient) helper.owner, (Context) helper.primary, (NetworkCapability) helper.secondary);
        // Only key 0 gets the enabled flag and the policy holder; keys 1 to 3 differ only in the
        // last constructor argument, where key 2 gets 2 and key 3 gets 1.
        advertisingHelper.enabled = true;
        advertisingHelper.policy = holder;
        hashMap.put(0, advertisingHelper);
        hashMap.put(1, new AnnouncementClickListener((CredentialClient) helper.owner, (Context) helper.primary, (NetworkCapability) helper.secondary, 0));
        hashMap.put(2, new AnnouncementClickListener((CredentialClient) helper.owner, (Context) helper.primary, (NetworkCapability) helper.secondary, 2));
        hashMap.put(3, new AnnouncementClickListener((CredentialClient) helper.owner, (Context) helper.primary, (NetworkCapability) helper.secondary, 1));

        try {
            // d is both the receiver of the call and its last argument.
            return d.c(typeFlag, this.urlProvider.getCredentialsUrl(), this.appId, credentialId, payload, d);
        } finally {
            // This runs even when the request throws, so algorithm is always overwritten; for
            // example, d.a of 2 stores AndroidKS_EC, and any value outside 0 to 3 stores an empty
            // string.
            switch (d.a) {
                case 0:
                    this.algorithm = "Kid";
                    break;
                case 1:
                    this.algorithm = "AndroidKS";
                    break;
                case 2:
                    this.algorithm = "AndroidKS_EC";
                    break;
                case 3:
                    this.algorithm = "Huks_EC";
                    break;
                default:
                    this.algorithm = "";
                    break;
            }
        }
    }
}
