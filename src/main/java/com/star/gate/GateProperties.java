/*
 * Lazily created singleton holding key/value settings read from a properties file, by default
 * gate.properties at the class-path root. The first getInstance call loads it. setFullName points
 * at another file and loads it on top of the current values.
 */
package com.star.gate;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

public class GateProperties {
    private GateProperties() {
        load();
    }

    private static class GatePropertiesHolder {
        public static GateProperties instance = new GateProperties();
    }

    public static GateProperties getInstance() {
        return GatePropertiesHolder.instance;
    }

    private Properties properties = new Properties();

    private String fullName = "";

    /**
     * Properties is not cleared first, so keys absent from the new file keep their old values.
     */
    public void setFullName(String fullName) {
        this.fullName = fullName;
        load();
    }

    public void load() {
        try {
            // Empty means no path has been chosen yet. Once derived, fullName keeps the default
            // path for later loads.
            if (fullName.equals("")) {
                String path = this.getClass().getClassLoader().getResource("").getPath();//读取项目路径及文件
                fullName = path + "gate.properties";
            }
            // A missing or unreadable file is ignored, leaving the properties empty or unchanged.
            try (FileReader reader = new FileReader(new File(fullName))) {
                properties.load(reader);
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    public String getProperty(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }
}
