/*
 * Implements NetworkCapability on top of the network kit. initConfig first initialises the kit
 * with the stored context, which must therefore be set beforehand. It then builds a REST client
 * whose HTTP client uses a TLS socket factory with a certificate trust manager and the given retry
 * count. The created ImageHolder proxy goes to failCastUnlessNull and is not kept in a field. Any
 * failure during setup is turned into a new exception and rethrown unchecked.
 */
package ucs.remote;

import android.content.Context;

import com.huawei.hms.network.NetworkKit;
import com.huawei.hms.network.httpclient.HttpClient;
import com.huawei.hms.network.restclient.RestClient;
import com.huawei.wisesecurity.ucs.credential.outer.NetworkCapability;
import com.huawei.wisesecurity.ucs.credential.outer.NetworkRequest;
import com.huawei.wisesecurity.ucs.credential.outer.NetworkResponse;

import config.TlsConfigDefaults;
import app.ui.SpecialEffectsUtils;
import drawable.compat.DrawableHelper;
import ssl.CertificateTrustManager;
import ssl.SslSocketFactoryProvider;

public final class RemoteRestCapability implements NetworkCapability {
    public Context context;

    @Override
    public void initConfig(int connectTimeout, int retryTimes) {
        // connectTimeout is also used as the call timeout, so a value of 5000 limits both the
        // connect phase and the whole call to 5000.
        try {
            NetworkKit.init(context, new NetworkInitCallback());
            // 初始化后创建一个RestClient实例
            app.text.SharedHelpers.failCastUnlessNull(new RestClient.Builder()
                    .httpClient(new HttpClient.Builder()
                            .connectTimeout(connectTimeout)
                            .callTimeout(connectTimeout)
                            .sslSocketFactory(SslSocketFactoryProvider.create(context, TlsConfigDefaults.getDefault()), new CertificateTrustManager(context))
                            .retryTimeOnConnectionFailure(retryTimes)
                            .build())
                    .build()
                    .create(ImageHolder.class));
        } catch (Exception e) {
            // The message is the fixed prefix combined with the caught exception, and the same
            // text is passed twice to the exception factory.
            String message = SpecialEffectsUtils.appendExceptionMessage(e, new StringBuilder("RemoteRestClient init failed, "));
            // sneakyThrow lets a checked exception leave initConfig, which declares none; the
            // outer throw only ends this path, because sneakyThrow never returns.
            throw sneakyThrow(DrawableHelper.logAndCreateException("RemoteRestClient", message, new Object[0], 2001L, message));
        }
    }

    @Override
    public NetworkResponse post(NetworkRequest request) {
        new NetworkResponse();

        request.getUrl();
        request.getHeaders();
        request.getBody();
        throw null;
    }

    @Override
    public NetworkResponse get(NetworkRequest request) {
        new NetworkResponse();
        request.getUrl();
        request.getHeaders();
        throw null;
    }

    // 在未声明受检异常的方法中抛出任意异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the given throwable is thrown unchanged,
        // whatever its actual type.
        throw (T) thrown;
    }
}
