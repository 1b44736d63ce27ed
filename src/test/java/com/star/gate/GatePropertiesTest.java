/*
 * Expects serviceName from the classpath-root gate.properties to be test-service, then a file
 * loaded later by GateFixtures.settings to override it.
 */
package com.star.gate;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GatePropertiesTest {

    @Test
    public void readsClasspathRootThenAnotherFile() throws Exception {
        GateProperties properties = GateProperties.getInstance();
        assertEquals("test-service", properties.getProperty("serviceName"));

        GateFixtures.settings("serviceName=other-service");
        assertEquals("other-service", properties.getProperty("serviceName"));
    }
}
