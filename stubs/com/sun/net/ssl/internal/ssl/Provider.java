/*
 * Stand-in for the old JSSE provider class com.sun.net.ssl.internal.ssl.Provider, which the JDK
 * no longer has and no registry serves. It bears the name "SunJSSE", under which the JDK already
 * installs its own JSSE provider, so Security.addProvider leaves that one in force.
 */
package com.sun.net.ssl.internal.ssl;

public final class Provider extends java.security.Provider {
    public Provider() {
        super("SunJSSE", "17", "Stand-in name for the JDK's own SunJSSE provider");
    }
}
