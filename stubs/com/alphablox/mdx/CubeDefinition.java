/* Stand-in for the OLAP server's cube definition: a cube's name and properties. */
package com.alphablox.mdx;

import java.util.Map;

public class CubeDefinition {
    private final String name;
    private final Map properties;

    public CubeDefinition(String name, Map properties) {
        this.name = name;
        this.properties = properties;
    }

    public String getName() {
        return name;
    }

    public Map getProperties() {
        return properties;
    }
}
