/* Stand-in for the OLAP server's data source: its settings, kept in the server's repository once saved. */
package com.alphablox.blox.repository;

import com.alphablox.server.Server;

public class DataSource {
    public static final String ADAPTER_ALPHABLOXCUBE = "CubeAdapter";
    public static final String ADAPTER_APPLICATIONSERVER = "ApplicationServerAdapter";
    public static final int TYPE_MDB = 1;
    public static final int TYPE_RDB = 2;

    private final String name;
    private String adapterName;
    private int adapterType;
    private String server;
    private String userName;
    private String password;

    public DataSource(String name) {
        this.name = name;
    }

    public String getAdapterName() {
        return adapterName;
    }

    public void setAdapterName(String adapterName) {
        this.adapterName = adapterName;
    }

    public int getAdapterType() {
        return adapterType;
    }

    public void setAdapterType(int adapterType) {
        this.adapterType = adapterType;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void save() {
        Server.getServer().getDataSources().put(name, this);
    }

    public void delete() {
        Server.getServer().getDataSources().remove(name);
    }
}
