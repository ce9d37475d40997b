/*
 * Checks TrackerConfiguration.load against nextuser.properties served from a mocked asset manager.
 * Parsed keys map to fields, and dev_mode and log_level fall back to defaults. A missing wid fails
 * with an unchecked exception, and a missing file fails with a checked NUException.
 */
package com.jalrinia.android.tracker.core.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import android.content.Context;
import android.content.res.AssetManager;

import ch.qos.logback.classic.Level;

import com.jalrinia.android.exception.NUException;
import com.jalrinia.android.exception.NUUncheckedException;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackerConfigurationTest {

    /**
     * A null argument makes opening the asset throw FileNotFoundException, so load takes its
     * missing-file path. Otherwise the text is served as UTF-8 bytes.
     */
    private static TrackerConfiguration load(String properties) throws Exception {
        AssetManager assets = mock(AssetManager.class);
        if (properties == null) {
            when(assets.open("nextuser.properties")).thenThrow(new FileNotFoundException());
        } else {
            when(assets.open("nextuser.properties")).thenReturn(new ByteArrayInputStream(properties.getBytes("UTF-8")));
        }
        Context context = mock(Context.class);
        when(context.getAssets()).thenReturn(assets);
        TrackerConfiguration configuration = new TrackerConfiguration();
        configuration.load(context);
        return configuration;
    }

    @Test
    public void propertiesAndTheirDefaults() throws Exception {
        TrackerConfiguration configuration = load("wid=w1\napi_key=k1\ndev_mode=TRUE\nlog_level=debug\n");
        assertEquals("w1", configuration.wid);
        assertEquals("k1", configuration.apiKey);
        // dev_mode is matched without regard to case, so TRUE turns production mode off.
        assertFalse(configuration.productionMode);
        assertEquals(Level.DEBUG, configuration.logLevel);
        configuration = load("wid=w1\ndev_mode=yes\n");
        // A dev_mode of "yes" leaves production mode on, and with no log_level the level is ERROR.
        assertTrue(configuration.productionMode);
        assertEquals(Level.ERROR, configuration.logLevel);
    }

    @Test
    public void missingWidOrFileFails() throws Exception {
        try {
            // A missing wid is reported as an unchecked exception.
            load("api_key=k1\n");
            fail("no wid accepted");
        } catch (NUUncheckedException expected) {
        }
        try {
            // A missing file surfaces as the checked NUException.
            load(null);
            fail("no file accepted");
        } catch (NUException expected) {
        }
    }
}
