/*
 * Holds a set of temporary credentials and the time window they cover. The fields are public and
 * each has a getter. The inner TmpCredentials is a non-static inner class holding the secret id,
 * key and session token, and its instances belong to an enclosing Credentials object.
 */
package com.lorvonex.banlance.bean;

public class Credentials {

    /**
     * credentials : {"tmpSecretId":"","tmpSecretKey":"","sessionToken":""}
     * startTime : 1533478884
     * expiredTime : 1533480684
     */

    public TmpCredentials credentials;
    public long startTime;
    public long expiredTime;

    public TmpCredentials getCredentials() {
        return credentials;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public class TmpCredentials {
        public String tmpSecretId;
        public String tmpSecretKey;
        public String sessionToken;

        public String getTmpSecretId() {
            return tmpSecretId;
        }

        public String getTmpSecretKey() {
            return tmpSecretKey;
        }

        public String getSessionToken() {
            return sessionToken;
        }
    }
}
