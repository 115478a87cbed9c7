/*
 * Stand-in for the application server's MBean factory: builds a model MBean from an XML descriptor
 * (an MBean element holding operation elements, each with a signature of parameter elements) and
 * registers it in the platform MBeanServer.
 */
package com.ibm.websphere.management;

import java.io.FileNotFoundException;
import java.lang.management.ManagementFactory;
import java.net.URL;
import java.util.Hashtable;

import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.ObjectName;
import javax.management.modelmbean.ModelMBeanInfoSupport;
import javax.management.modelmbean.ModelMBeanOperationInfo;
import javax.management.modelmbean.RequiredModelMBean;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MBeanFactory {
    public ObjectName activateMBean(String mbeanName, RuntimeCollaborator collaborator,
                                    String mbeanType, String descriptorPath) throws Exception {
        Object resource = ((UserMBeanCollaborator) collaborator).getObject();
        URL descriptor = resource.getClass().getClassLoader().getResource(descriptorPath);
        if (descriptor == null) {
            throw new FileNotFoundException(descriptorPath);
        }
        Element mbean = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(descriptor.toString()).getDocumentElement();
        // In this stub only operation elements are read, and attribute and notification elements
        // are ignored; the application server's factory also exposes the attributes that a
        // descriptor declares.
        NodeList operations = mbean.getElementsByTagName("operation");
        ModelMBeanOperationInfo[] infos = new ModelMBeanOperationInfo[operations.getLength()];
        for (int i = 0; i < infos.length; i++) {
            Element operation = (Element) operations.item(i);
            NodeList parameters = operation.getElementsByTagName("parameter");
            MBeanParameterInfo[] signature = new MBeanParameterInfo[parameters.getLength()];
            for (int j = 0; j < signature.length; j++) {
                Element parameter = (Element) parameters.item(j);
                signature[j] = new MBeanParameterInfo(parameter.getAttribute("name"),
                        parameter.getAttribute("type"), parameter.getAttribute("description"));
            }
            int impact = "INFO".equals(operation.getAttribute("impact"))
                    ? MBeanOperationInfo.INFO : MBeanOperationInfo.ACTION;
            infos[i] = new ModelMBeanOperationInfo(operation.getAttribute("name"),
                    operation.getAttribute("description"), signature, operation.getAttribute("type"), impact);
        }
        RequiredModelMBean model = new RequiredModelMBean(new ModelMBeanInfoSupport(
                resource.getClass().getName(), mbean.getAttribute("description"), null, null, infos, null));
        model.setManagedResource(resource, "ObjectReference");

        // The name here has domain host and only the type and name keys, whereas the application
        // server's factory uses its own domain and adds keys such as node and process.
        Hashtable<String, String> keys = new Hashtable<>();
        keys.put("type", mbeanType);
        keys.put("name", mbeanName);
        return ManagementFactory.getPlatformMBeanServer()
                .registerMBean(model, new ObjectName("host", keys)).getObjectName();
    }

    public void deactivateMBean(ObjectName objectName) throws Exception {
        ManagementFactory.getPlatformMBeanServer().unregisterMBean(objectName);
    }
}
