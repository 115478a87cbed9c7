/* Stand-in for the OLAP server's cube: its definition and running state, kept in the server's repository once saved. */
package com.alphablox.blox.repository;

import com.alphablox.mdx.CubeDefinition;
import com.alphablox.server.Server;

public class Cube {
    private final CubeDefinition definition;
    private boolean running;

    public Cube(CubeDefinition definition) {
        this.definition = definition;
    }

    public CubeDefinition getDefinition() {
        return definition;
    }

    public boolean isRunning() {
        return running;
    }

    public void save() {
        Server.getServer().getCubes().put(definition.getName(), this);
    }

    public void delete() {
        Server.getServer().getCubes().remove(definition.getName());
    }

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
    }
}
