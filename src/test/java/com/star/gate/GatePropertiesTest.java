package com.star.gate;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class GatePropertiesTest {

    @Test
    public void readsClasspathRootThenAnotherFile() throws Exception {
        GateProperties properties = GateProperties.getInstance();
        assertEquals("test-service", properties.getProperty("serviceName"));
        assertEquals("webchat", properties.getProperty("mongoDb", "webchat"));

        File other = File.createTempFile("gate", ".properties");
        other.deleteOnExit();
        Files.write(other.toPath(), Arrays.asList("serviceName=other-service"));
        properties.setFullName(other.getPath());
        assertEquals("other-service", properties.getProperty("serviceName"));
    }
}
