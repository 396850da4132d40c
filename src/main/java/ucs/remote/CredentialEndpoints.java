/*
 * Serves two roles, chosen by what payload holds. With kind 0 and a certificate array, toString
 * builds a JSON header with alg, cty, up to three encoded certificates and a kid, then returns it
 * encoded by e_2.c. With a GrsClient payload, the ServiceUrls methods look up a base address by
 * service name and add fixed paths. Payload must hold the type that the called method casts to, or
 * a ClassCastException is thrown.
 */
package ucs.remote;

import com.huawei.hms.framework.network.grs.GrsClient;

import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.base.AppLogger;
import exceptions.CredentialException;

public final class CredentialEndpoints implements ServiceUrls {

    public final int kind;

    public CredentialEndpoints(int kind) {
        this.kind = kind;
    }

    @Override

    public String toString() {
        // Any kind other than 0 falls back to Object's default string, so only kind 0 reads
        // payload as certificates.
        if (this.kind != 0) {
            return super.toString();
        }

        Certificate[] certificates = (Certificate[]) this.payload;
        String str = "";
        try {
            JSONObject header = new JSONObject();
            JSONArray x5c = new JSONArray();
            header.put("alg", "PS256");
            header.put("cty", "AndroidKS");
            // At most the first three certificates are included: with five, the loop covers
            // indexes 0 to 2; with one, it runs once.
            for (int i = 0; i < ((int) Math.min(3.0d, certificates.length)); i++) {
                x5c.put(com.bumptech.glide.e_2.c(certificates[i].getEncoded(), 2));
            }
            header.put("x5c", x5c);
            header.put("kid", com.bumptech.glide.e_2.c(new JSONObject().put("len", 32).toString().getBytes(StandardCharsets.UTF_8), 10));

            return com.bumptech.glide.e_2.c(header.toString().getBytes(StandardCharsets.UTF_8), 10);
        } catch (JSONException | CredentialException | CertificateEncodingException e) {
            AppLogger.error("CredentialJws", "generate TAHeader exception: {0}", e.getMessage());
            // On a JSON, credential or encoding failure the error is logged and an empty string is
            // returned instead of a partial header.
            return str;
        }
    }

    // 实现 ServiceUrls 接口的方法
    @Override
    public String getCredentialsUrl() {
        return getGrsUrl("ROOT") + "/tsms/v2/credentials";
    }

    @Override
    public String getHaUrl() {
        return getGrsUrl("HA");
    }

    @Override
    public String getComponentUrl() {
        // Unlike the ROOT path, no slash is inserted here, so the result is well formed only if
        // the CDN base already ends with one.
        return getGrsUrl("CDN") + "tsms/ucscomponent/ucscomponent.jws";
    }

    public Object payload;

    public String getGrsUrl(String serviceName) {
        // Payload must hold a GrsClient here; the lookup is synchronous, uses the same fixed group
        // for every service name, and its result is logged before return.
        String res = ((GrsClient) this.payload).synGetGrsUrl("com.huawei.tsms", serviceName);
        AppLogger.info("InnerGrsUrlImpl", "synGetGrsUrl : {0}", res);
        return res;
    }
}
