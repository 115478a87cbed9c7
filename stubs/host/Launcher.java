/*
 * Stand-in for the host: sets the application-server stand-in up as one server process with the
 * application deployed to it, drives AlphabloxConfigStartup through its lifecycle, and invokes the
 * AlphabloxConfig MBean's operations read from standard input, one a line:
 * "<operation> <argument>...", where createCube takes its Map as key=value words after the cube
 * name and the word "" stands for an empty argument.
 */
package host;

import com.ibm.wbimonitor.alphablox.AlphabloxConfigStartup;
import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleResultsBean;
import com.ibm.websphere.management.AdminService;
import com.ibm.websphere.management.AdminServiceFactory;
import com.ibm.websphere.management.configservice.ConfigServiceFactory;
import com.ibm.websphere.management.configservice.ConfigServiceHelper;
import com.ibm.ws.exception.ComponentDisabledException;
import com.ibm.ws.runtime.service.ApplicationServer;
import com.ibm.wsspi.runtime.service.WsServiceRegistry;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;

public class Launcher {
    private static final String NODE = "node1";
    private static final String SERVER = "server1";

    /**
     * Sets the application-server stand-in up as one UnManagedProcess with AlphabloxPlatform
     * deployed to it, and registers the ApplicationServer service whose class loader sees the
     * com.alphablox stand-in.
     */
    public static void setUpHost() throws Exception {
        AdminServiceFactory.setAdminService(new AdminService(NODE, SERVER, "UnManagedProcess"));
        ConfigServiceFactory.createConfigService(true, null).add(ConfigServiceHelper.createConfigObject(
                "Deployment", "name", "AlphabloxPlatform", "deploymentTargets", new ArrayList<>(List.of(
                        ConfigServiceHelper.createConfigObject("ServerTarget", "nodeName", NODE, "name", SERVER)))));
        WsServiceRegistry.addService((ApplicationServer) Launcher.class::getClassLoader, ApplicationServer.class);
    }

    public static void main(String[] args) throws Exception {
        setUpHost();
        AlphabloxConfigStartup startup = new AlphabloxConfigStartup();
        try {
            startup.initialize(null);
        } catch (ComponentDisabledException ex) {
            System.out.println("The component is disabled: " + ex.getMessage());
            return;
        }
        startup.start();

        MBeanServer mbeanServer = ManagementFactory.getPlatformMBeanServer();
        ObjectName name = mbeanServer.queryNames(new ObjectName("*:type=AlphabloxConfig,*"), null).iterator().next();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+");
            if (!words[0].isEmpty()) {
                System.out.println(invoke(mbeanServer, name, words));
            }
        }

        startup.stop();
        startup.destroy();
    }

    private static String invoke(MBeanServer mbeanServer, ObjectName name, String[] words) throws Exception {
        for (MBeanOperationInfo operation : mbeanServer.getMBeanInfo(name).getOperations()) {
            MBeanParameterInfo[] parameters = operation.getSignature();
            boolean takesMap = parameters.length > 0
                    && Map.class.getName().equals(parameters[parameters.length - 1].getType());
            if (!operation.getName().equals(words[0])
                    || (takesMap ? words.length < parameters.length : words.length != parameters.length + 1)) {
                continue;
            }
            int plain = takesMap ? parameters.length - 1 : parameters.length;
            Object[] arguments = new Object[parameters.length];
            String[] signature = new String[parameters.length];
            for (int i = 0; i < parameters.length; i++) {
                signature[i] = parameters[i].getType();
            }
            for (int i = 0; i < plain; i++) {
                arguments[i] = "\"\"".equals(words[i + 1]) ? "" : words[i + 1];
            }
            if (takesMap) {
                Map<String, String> map = new LinkedHashMap<>();
                for (int i = plain + 1; i < words.length; i++) {
                    String[] keyAndValue = words[i].split("=", 2);
                    map.put(keyAndValue[0], keyAndValue.length > 1 ? keyAndValue[1] : "");
                }
                arguments[plain] = map;
            }
            Object result = mbeanServer.invoke(name, words[0], arguments, signature);
            if (result instanceof LifecycleResultsBean) {
                LifecycleResultsBean bean = (LifecycleResultsBean) result;
                return bean.getResult() + " " + String.join(" ", bean.getMessages());
            }
            return String.valueOf(result);
        }
        return "No operation " + words[0] + " takes " + (words.length - 1) + " arguments.";
    }
}
