package br.com.melnelix.helper;

import br.com.melnelix.stubs.PortalStandIn;

import java.util.Properties;

/**
 * Installs the portal stand-in once for the whole test run, shared by every test class.
 */
final class StandIns {

    private static boolean installed;

    private StandIns() {
    }

    static synchronized void install() {
        if (!installed) {
            PortalStandIn.install(new Properties());
            installed = true;
        }
    }
}
