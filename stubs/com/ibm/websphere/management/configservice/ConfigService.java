/*
 * Stand-in for the application server's configuration service: an in-memory repository of config
 * objects, each an AttributeList that carries its config type and name, filled by the host's part.
 */
package com.ibm.websphere.management.configservice;

import com.ibm.websphere.management.Session;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.management.AttributeList;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

public class ConfigService {
    private final Map<ObjectName, AttributeList> objects = new LinkedHashMap<>();

    public void add(AttributeList object) throws MalformedObjectNameException {
        objects.put(ConfigServiceHelper.createObjectName(object), object);
    }

    /** Finds the config objects named by "Type=name". */
    public ObjectName[] resolve(Session session, String containmentPath) {
        String[] typeAndName = containmentPath.split("=", 2);
        return objects.entrySet().stream()
                .filter(e -> typeAndName[0].equals(ConfigServiceHelper.getConfigDataType(e.getKey()))
                        && typeAndName[1].equals(ConfigServiceHelper.getAttributeValue(e.getValue(), "name")))
                .map(Map.Entry::getKey).toArray(ObjectName[]::new);
    }

    public Object getAttribute(Session session, ObjectName object, String attributeName) {
        AttributeList attributes = objects.get(object);
        if (attributes == null) {
            throw new IllegalArgumentException("No config object " + object);
        }
        return ConfigServiceHelper.getAttributeValue(attributes, attributeName);
    }
}
