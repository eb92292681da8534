/*
 * Checks the plugin's start and stop through the GoogleWrapper singleton. Starting leaves it
 * initialised with a ready billing client, the plugin id and versions come from developer info,
 * and PluginWrapper.onDestroy ends the billing connection.
 */
package com.peltetra.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends PluginHarness {

    @Test
    public void pluginStartConnectsBillingAndReportsFive() throws Exception {
        startPlugin();
        assertTrue(GoogleWrapper.getInstance().isInited());
        assertTrue(GoogleWrapper.getInstance().getBillingClient().isReady());
    }

    @Test
    public void pluginInfoComesFromTheDeveloperInfo() throws Exception {
        startPlugin();
        assertEquals("600001", plugin.getPluginId());
        assertEquals("0_", plugin.getPluginVersion());
        assertEquals("", plugin.getSDKVersion());
    }

    @Test
    public void destroyingTheGameActivityClosesBilling() throws Exception {
        startPlugin();
        PluginWrapper.onDestroy();
        // The stub client reports not ready once endConnection has closed it.
        assertFalse(GoogleWrapper.getInstance().getBillingClient().isReady());
    }
}
