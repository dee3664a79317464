/*
 * Holds the public fields of a client request for app configuration: key, device, version,
 * package, signature result and client public key.
 */
package com.mideto.appclient.Entity;

public class AppConfigRequestEntity {

    public String ApplicationKey;

    public String UUIDByKeyChain;

    public String ApplicationDeviceType;

    public String ApplicationVersionCode;

    public String ApplicationDisplayName;

    public String ApplicationPackageName;

    public int ApplicationVersionType;

    public String SignatureResult;

    public String ClientRSAPublicKey;
}
