/*
 * Stand-in for the OLAP server: the one server of this JVM, its state, and its repository of
 * saved data sources and cubes, kept in memory. The install directory is a real folder, set by
 * the system property alphablox.installDirectory (default: alphablox/ under the temporary
 * directory).
 */
package com.alphablox.server;

import com.alphablox.blox.repository.Cube;
import com.alphablox.blox.repository.DataSource;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class Server {
    private static final Server server = new Server();

    private final File installDirectory = new File(System.getProperty("alphablox.installDirectory",
            new File(System.getProperty("java.io.tmpdir"), "alphablox").getPath()));
    private final Map<String, DataSource> dataSources = new LinkedHashMap<>();
    private final Map<String, Cube> cubes = new LinkedHashMap<>();
    private boolean running = true;

    private Server() {
        installDirectory.mkdirs();
    }

    public static Server getServer() {
        return server;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public boolean servicesStarted() {
        return running;
    }

    public boolean getRunningInstallation() {
        return running;
    }

    public String getInstallDirectory() {
        return installDirectory.getAbsolutePath() + File.separator;
    }

    public Map<String, DataSource> getDataSources() {
        return dataSources;
    }

    public Map<String, Cube> getCubes() {
        return cubes;
    }
}
