/*
 * Starts one AlphabloxConfigStartup for the whole class, calls each MBean operation through the
 * platform MBeanServer, and checks both the returned LifecycleResultsBean and the objects left in
 * the Server singleton's repository. A result code is 1 on success and -1 on failure, and the
 * first message must begin with the expected key. The server, its repository and the MBean are
 * shared by every test, and the tests may run in any order, so a test that changes the running
 * state or the install folder restores it in a finally block.
 */
package com.ibm.wbimonitor.alphablox.mbeans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.alphablox.blox.repository.Cube;
import com.alphablox.blox.repository.DataSource;
import com.alphablox.server.Server;
import com.ibm.wbimonitor.alphablox.AlphabloxConfigStartup;
import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleResultsBean;

import host.Launcher;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collections;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Invokes each operation of the AlphabloxConfig MBean that the started component registered. */
public class AlphabloxConfigMBeanTest {
    private static final MBeanServer mbeanServer = ManagementFactory.getPlatformMBeanServer();
    private static final Server server = Server.getServer();
    private static AlphabloxConfigStartup startup;
    private static ObjectName name;

    @BeforeClass
    public static void startComponent() throws Exception {
        Launcher.setUpHost();
        startup = new AlphabloxConfigStartup();
        startup.initialize(null);
        startup.start();
        // Takes the first matching name; the startup test expects exactly one such MBean after
        // start.
        name = mbeanServer.queryNames(new ObjectName("*:type=AlphabloxConfig,*"), null).iterator().next();
    }

    @AfterClass
    public static void stopComponent() {
        startup.stop();
        startup.destroy();
    }

    /**
     * Each Map argument is declared as java.util.Map and every other argument as String. A null
     * argument would therefore be declared as String, and a lone null passed as the argument array
     * would fail on its length. For those reasons, calls with a null Map or a null name go through
     * mbeanServer.invoke directly.
     */
    private static Object invoke(String operation, Object... arguments) throws Exception {
        String[] signature = new String[arguments.length];
        for (int i = 0; i < arguments.length; i++) {
            signature[i] = arguments[i] instanceof Map ? Map.class.getName() : String.class.getName();
        }
        return mbeanServer.invoke(name, operation, arguments, signature);
    }

    private static void assertResult(long code, String key, Object result) {
        LifecycleResultsBean bean = (LifecycleResultsBean) result;
        assertEquals(code, bean.getResult());
        assertTrue(bean.getMessages()[0], bean.getMessages()[0].startsWith(key + ": "));
    }

    @Test
    public void isServerRunningChecksTheServerAndItsInstallation() throws Exception {
        assertEquals(true, invoke("isServerRunning"));
        // getInstallDirectory ends with a separator, so this names installer.cmd inside the
        // install folder. Its presence is expected to make isServerRunning false even while the
        // server runs.
        File installer = new File(server.getInstallDirectory() + "installer.cmd");
        assertTrue(installer.createNewFile());
        try {
            assertEquals(false, invoke("isServerRunning"));
        } finally {
            installer.delete();
        }
        // A stopped server alone must also give false.
        server.setRunning(false);
        try {
            assertEquals(false, invoke("isServerRunning"));
        } finally {
            server.setRunning(true);
        }
    }

    @Test
    public void createDataSourcesSavesTheCubeAndRelationalSourcesAndReplacesThem() throws Exception {
        // One name yields two saved sources. NAME_CUBE has the cube adapter and the MDB type, and
        // NAME has the application-server adapter, the RDB type and server
        // jdbc/wbm/MonitorDatabase.
        assertResult(1, "CWMLC6209I", invoke("createDataSources", "MON"));
        DataSource cube = server.getDataSources().get("MON_CUBE");
        DataSource relational = server.getDataSources().get("MON");
        assertEquals(DataSource.ADAPTER_ALPHABLOXCUBE, cube.getAdapterName());
        assertEquals(DataSource.TYPE_MDB, cube.getAdapterType());
        assertEquals(DataSource.ADAPTER_APPLICATIONSERVER, relational.getAdapterName());
        assertEquals(DataSource.TYPE_RDB, relational.getAdapterType());
        assertEquals("jdbc/wbm/MonitorDatabase", relational.getServer());

        // Repeating the call succeeds and leaves new objects under both keys, because saving puts
        // by name and so replaces the old entry.
        assertResult(1, "CWMLC6209I", invoke("createDataSources", "MON"));
        assertNotSame(cube, server.getDataSources().get("MON_CUBE"));
        assertNotSame(relational, server.getDataSources().get("MON"));
    }

    @Test
    public void createDataSourcesWithCredentialsSetsThemOnTheRelationalSource() throws Exception {
        // The credentials are checked on the relational source; the cube source is only checked to
        // exist.
        assertResult(1, "CWMLC6209I", invoke("createDataSources", "SECURE", "monitor", "secret"));
        assertEquals("monitor", server.getDataSources().get("SECURE").getUserName());
        assertEquals("secret", server.getDataSources().get("SECURE").getPassword());
        assertTrue(server.getDataSources().containsKey("SECURE_CUBE"));
    }

    @Test
    public void deleteDataSourcesRemovesBothAndFailsForUnknownNames() throws Exception {
        invoke("createDataSources", "OLD");
        assertResult(1, "CWMLC6213I", invoke("deleteDataSources", "OLD"));
        assertFalse(server.getDataSources().containsKey("OLD_CUBE"));
        assertFalse(server.getDataSources().containsKey("OLD"));
        // A second delete of the same name finds nothing and fails with CWMLC6211E, the same key
        // that a missing cube gives at the end of the cube test.
        assertResult(-1, "CWMLC6211E", invoke("deleteDataSources", "OLD"));
    }

    @Test
    public void cubeIsCreatedStartedStoppedAndDeleted() throws Exception {
        Map<String, String> definition = Collections.singletonMap("measure", "Revenue");
        assertResult(1, "CWMLC6214I", invoke("createCube", "SALES", definition));
        Cube cube = server.getCubes().get("SALES");
        assertEquals(definition, cube.getDefinition().getProperties());
        assertFalse(cube.isRunning());
        assertResult(1, "CWMLC6219I", invoke("startCube", "SALES"));
        assertTrue(cube.isRunning());
        assertResult(1, "CWMLC6220I", invoke("stopCube", "SALES"));
        assertFalse(cube.isRunning());
        assertResult(1, "CWMLC6215I", invoke("deleteCube", "SALES"));
        assertFalse(server.getCubes().containsKey("SALES"));
        assertResult(-1, "CWMLC6211E", invoke("startCube", "SALES"));
    }

    @Test
    public void badArgumentsAreRejected() throws Exception {
        // An empty name, an empty password, a null cube definition and a null cube name must each
        // give -1 and CWMLC6210E.
        assertResult(-1, "CWMLC6210E", invoke("createDataSources", ""));
        assertResult(-1, "CWMLC6210E", invoke("createDataSources", "MON", "monitor", ""));
        assertResult(-1, "CWMLC6210E", mbeanServer.invoke(name, "createCube", new Object[] {"SALES", null},
                new String[] {String.class.getName(), Map.class.getName()}));
        assertResult(-1, "CWMLC6210E", mbeanServer.invoke(name, "stopCube", new Object[] {null},
                new String[] {String.class.getName()}));
    }

    @Test
    public void aClassLoaderWithoutTheServerClassesFails() throws Exception {
        // A loader with no URLs and only the bootstrap loader as parent cannot load the server's
        // classes, so isServerRunning gives false and createDataSources fails with CWMLC6212E.
        AlphabloxConfigMBeanImpl mbean = new AlphabloxConfigMBeanImpl(new URLClassLoader(new URL[0], null));
        assertFalse(mbean.isServerRunning());
        assertResult(-1, "CWMLC6212E", mbean.createDataSources("MON"));
    }
}
