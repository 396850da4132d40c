/*
 * Contract for resolving the credential, HA and component endpoint URLs as strings.
 */
package ucs.remote;

public interface ServiceUrls {

    String getCredentialsUrl();

    String getHaUrl();

    String getComponentUrl();
}
