/*
 * Holds one bus in a static field for every test class. The first install call starts the bus and
 * installs the portal with properties that name the bus's URL and the same app name and secret;
 * later calls return at once.
 */
package br.com.melnelix.helper;

import br.com.melnelix.stubs.BusStandIn;
import br.com.melnelix.stubs.PortalStandIn;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * Starts the bus and installs the portal once for the whole test run, shared by every test class:
 * LegacyUtil reads the bus endpoint once, when it loads.
 */
final class StandIns {

    static BusStandIn bus;

    private StandIns() {
    }

    /**
     * Synchronized so that two test classes starting together can't start two buses.
     */
    static synchronized void install() {
        if (bus != null) {
            return;
        }
        try {
            // The field is set only after the bus has started, so a start that fails leaves it
            // null and the next call tries again.
            bus = BusStandIn.start("helper-tests", "s3cret");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Properties properties = new Properties();
        properties.setProperty("smiles.service.endpoint", bus.getUrl());
        properties.setProperty("smiles.portal.app", "helper-tests");
        properties.setProperty("smiles.client.secret", "s3cret");
        PortalStandIn.install(properties);
    }
}
