/*
 * Declares the operations a management client can invoke: a boolean running check, creation and
 * deletion of data sources by name (optionally with a user id and password), and creation from a
 * Map, start, stop and deletion of cubes, each answered by a LifecycleResultsBean.
 */
package com.ibm.wbimonitor.lifecycle.spi.mbeans;

import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleResultsBean;

import java.util.Map;

/**
 * Management interface of the AlphabloxConfig MBean.
 */
public interface AlphabloxConfigMBean {
    public boolean isServerRunning();

    public LifecycleResultsBean createDataSources(String dsName);

    public LifecycleResultsBean createDataSources(String dsName, String userId, String password);

    public LifecycleResultsBean deleteDataSources(String dsName);

    public LifecycleResultsBean createCube(String cubeName, Map cube);

    public LifecycleResultsBean startCube(String cubeName);

    public LifecycleResultsBean stopCube(String cubeName);

    public LifecycleResultsBean deleteCube(String cubeName);
}
