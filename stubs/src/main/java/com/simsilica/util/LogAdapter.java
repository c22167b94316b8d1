// Stand-in for the utility library: routes java.util.logging to SLF4J.
package com.simsilica.util;

import org.slf4j.bridge.SLF4JBridgeHandler;

public class LogAdapter {

    public static void initialize() {
        SLF4JBridgeHandler.removeHandlersForRootLogger();
        SLF4JBridgeHandler.install();
    }
}
