/*
 * Holds a private key and a public key, each as a string.
 */
package com.mideto.appclient.Entity;

public class RSAPrivatePublicInfo {

    public String PrivateKeyString;

    public String PublicKeyString;

}
