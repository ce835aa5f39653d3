/*
 * Stand-in for the old JSSE interface com.sun.net.ssl.TrustManager, which the JDK no longer has
 * and no registry serves: it is the JDK's javax.net.ssl.TrustManager under the old name.
 */
package com.sun.net.ssl;

public interface TrustManager extends javax.net.ssl.TrustManager {
}
