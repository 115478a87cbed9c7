/* Stand-in for the OLAP server's administration object: finds saved data sources and cubes, and creates unsaved ones. */
package com.alphablox.blox;

import com.alphablox.blox.repository.Cube;
import com.alphablox.blox.repository.DataSource;
import com.alphablox.mdx.CubeDefinition;
import com.alphablox.server.Server;

public class AdminBlox {
    public DataSource getDataSource(String name) throws ServerBloxNotFoundException {
        DataSource dataSource = Server.getServer().getDataSources().get(name);
        if (dataSource == null) {
            throw new ServerBloxNotFoundException("Data source not found: " + name);
        }
        return dataSource;
    }

    public Cube getCube(String name) throws ServerBloxNotFoundException {
        Cube cube = Server.getServer().getCubes().get(name);
        if (cube == null) {
            throw new ServerBloxNotFoundException("Cube not found: " + name);
        }
        return cube;
    }

    public DataSource createDataSource(String name) {
        return new DataSource(name);
    }

    public Cube createCube(CubeDefinition definition) {
        return new Cube(definition);
    }
}
