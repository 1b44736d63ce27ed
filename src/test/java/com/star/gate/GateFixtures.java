/*
 * Shared by the test classes. startMongo must run before the first MongoUtils use so its client
 * points at the in-memory server; settings layers a temp properties file over GateProperties;
 * entity builds records for GateInfoServiceImpl.
 */
package com.star.gate;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import com.star.gate.gateinfo.GateInfoEntity;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/** Test helpers: an in-memory MongoDB, settings loaded over gate.properties, and token records. */
public class GateFixtures {

    /** Starts an in-memory MongoDB on a free port of 127.0.0.1 and points mongoUri at it. */
    public static void startMongo() throws IOException {
        MongoServer server = new MongoServer(new MemoryBackend());
        server.bind("127.0.0.1", 0);
        settings("mongoUri=mongodb://127.0.0.1:" + server.getLocalAddress().getPort());
    }

    /** Loads these lines over the settings read so far. */
    public static void settings(String... lines) throws IOException {
        File file = File.createTempFile("gate", ".properties");
        // The temp file is deleted only when the JVM exits, since GateProperties is handed its
        // path to read.
        file.deleteOnExit();
        Files.write(file.toPath(), Arrays.asList(lines));
        GateProperties.getInstance().setFullName(file.getPath());
    }

    /** A gate info record of this type, service and tokens. */
    public static GateInfoEntity entity(String type, String serviceName, String... tokens) {
        GateInfoEntity entity = new GateInfoEntity();
        entity.setType(type);
        entity.setServiceName(serviceName);
        // With no tokens this is an empty list, which blankFieldsAreNotStored expects to be
        // dropped on store.
        entity.setTokens(Arrays.asList(tokens));
        return entity;
    }
}
