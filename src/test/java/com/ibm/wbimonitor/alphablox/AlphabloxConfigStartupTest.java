/*
 * Drives AlphabloxConfigStartup through initialize, start, stop and destroy after
 * Launcher.setUpHost, over configuration repositories that each test fills through
 * ConfigServiceFactory and ConfigServiceHelper. Initialize must either return or throw
 * ComponentDisabledException with a reason that is compared exactly. The system property that
 * names the application is cleared before and after each test, so that one test's value cannot
 * reach another. Starting must register one AlphabloxConfig MBean, stopping must remove it, and
 * the whole lifecycle must log six messages in a fixed order.
 */
package com.ibm.wbimonitor.alphablox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.websphere.management.AdminService;
import com.ibm.websphere.management.AdminServiceFactory;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.configservice.ConfigServiceFactory;
import com.ibm.websphere.management.configservice.ConfigServiceHelper;
import com.ibm.ws.exception.ComponentDisabledException;

import host.Launcher;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.management.AttributeList;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Drives AlphabloxConfigStartup as its host does, over the application-server stand-in. */
public class AlphabloxConfigStartupTest {
    private static final String APPLICATION_NAME = "com.ibm.wbimonitor.lifecycle.AlphabloxApplicationName";

    private ConfigService config;

    @Before
    public void setUpHost() throws Exception {
        System.clearProperty(APPLICATION_NAME);
        Launcher.setUpHost();
        // Each test deploys the application where it needs it, in a new empty repository.
        config = ConfigServiceFactory.createConfigService(true, null);
    }

    @After
    public void clearProperty() {
        System.clearProperty(APPLICATION_NAME);
    }

    /**
     * Adds one Deployment named AlphabloxPlatform whose deploymentTargets hold the given targets.
     * The repository keys objects by type and name, so a second call on the same repository
     * replaces the first Deployment.
     */
    private void deploy(AttributeList... targets) throws Exception {
        config.add(ConfigServiceHelper.createConfigObject("Deployment", "name", "AlphabloxPlatform",
                "deploymentTargets", new ArrayList<>(Arrays.asList(targets))));
    }

    private static AttributeList serverTarget(String node, String server) {
        return ConfigServiceHelper.createConfigObject("ServerTarget", "nodeName", node, "name", server);
    }

    /**
     * The fail call throws an AssertionError, which the catch below does not take, so a component
     * that initializes normally fails the test.
     */
    private static void assertDisabled(String reason) throws Exception {
        try {
            new AlphabloxConfigStartup().initialize(null);
            fail("initialize should disable the component");
        } catch (ComponentDisabledException expected) {
            assertEquals(reason, expected.getMessage());
        }
    }

    @Test
    public void initializeEnablesWhereTheApplicationIsDeployedToThisServer() throws Exception {
        // Only the second target, node1/server1, is expected to match this process, and initialize
        // returning without an exception is the pass condition.
        deploy(serverTarget("node2", "server1"), serverTarget("node1", "server1"));
        new AlphabloxConfigStartup().initialize(null);

        // A new empty repository replaces the first, so the cluster case is decided without the
        // server targets above; cluster1 lists node1/server1 as a member, which is expected to
        // enable the component as well.
        config = ConfigServiceFactory.createConfigService(true, null);
        deploy(ConfigServiceHelper.createConfigObject("ClusteredTarget", "name", "cluster1"));
        config.add(ConfigServiceHelper.createConfigObject("ServerCluster", "name", "cluster1", "members",
                new ArrayList<>(Arrays.asList(
                        ConfigServiceHelper.createConfigObject("ClusterMember", "nodeName", "node1", "memberName", "server2"),
                        ConfigServiceHelper.createConfigObject("ClusterMember", "nodeName", "node1", "memberName", "server1")))));
        new AlphabloxConfigStartup().initialize(null);
    }

    @Test
    public void initializeDisablesElsewhere() throws Exception {
        // The repository from setUpHost is still empty here, so there is no Deployment.
        assertDisabled("isAlphabloxInstalled=false");

        deploy(serverTarget("node1", "server2"));
        assertDisabled("isAlphabloxInstalled=false");

        config = ConfigServiceFactory.createConfigService(true, null);
        deploy(serverTarget("node1", "server1"));
        // The Deployment targets this server, but the property names a different application, and
        // the repository holds no Deployment under that name.
        System.setProperty(APPLICATION_NAME, "OtherApplication");
        assertDisabled("isAlphabloxInstalled=false");

        System.clearProperty(APPLICATION_NAME);
        // The deployment and the default name are unchanged, but this process now reports type
        // DeploymentManager, which changes the reason to isSupportedProcess=false.
        AdminServiceFactory.setAdminService(new AdminService("node1", "server1", "DeploymentManager"));
        assertDisabled("isSupportedProcess=false");
    }

    @Test
    public void startRegistersTheMBeanAndStopUnregistersIt() throws Exception {
        List<String> messages = new ArrayList<>();
        Handler handler = new Handler() {
            public void publish(LogRecord record) { messages.add(record.getMessage()); }
            public void flush() { }
            public void close() { }
        };
        Logger log = Logger.getLogger(AlphabloxConfigStartup.class.getName());
        log.addHandler(handler);
        MBeanServer mbeanServer = ManagementFactory.getPlatformMBeanServer();
        // The wildcard domain means the test does not depend on the domain the MBean factory
        // registers under.
        ObjectName query = new ObjectName("*:type=AlphabloxConfig,*");
        try {
            deploy(serverTarget("node1", "server1"));
            AlphabloxConfigStartup startup = new AlphabloxConfigStartup();
            startup.initialize(null);
            startup.start();
            assertEquals(1, mbeanServer.queryNames(query, null).size());
            startup.stop();
            assertTrue(mbeanServer.queryNames(query, null).isEmpty());
            startup.destroy();
        } finally {
            log.removeHandler(handler);
        }
        assertEquals(6, messages.size());
        // The keys must appear in this order across initialize, start, stop and destroy, and each
        // must be followed by ": The ".
        String[] keys = {"CWMLC6202I", "CWMLC6217I", "CWMLC6203I", "CWMLC6218I", "CWMLC6204I", "CWMLC6205I"};
        for (int i = 0; i < keys.length; i++) {
            assertTrue(messages.get(i), messages.get(i).startsWith(keys[i] + ": The "));
        }
    }
}
