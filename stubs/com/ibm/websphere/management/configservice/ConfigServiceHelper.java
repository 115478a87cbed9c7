/* Stand-in for the application server's configuration helper: reads config objects kept as AttributeLists. */
package com.ibm.websphere.management.configservice;

import java.util.Hashtable;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

public class ConfigServiceHelper {
    /** The attribute that carries a config object's type. */
    public static final String CONFIG_DATA_TYPE = "configDataType";

    /** Builds a config object of the given type from attribute names and values, given in turn. */
    public static AttributeList createConfigObject(String type, Object... namesAndValues) {
        AttributeList object = new AttributeList();
        object.add(new Attribute(CONFIG_DATA_TYPE, type));
        for (int i = 0; i < namesAndValues.length; i += 2) {
            object.add(new Attribute((String) namesAndValues[i], namesAndValues[i + 1]));
        }
        return object;
    }

    public static ObjectName createObjectName(AttributeList object) throws MalformedObjectNameException {
        Hashtable<String, String> keys = new Hashtable<>();
        keys.put("type", String.valueOf(getAttributeValue(object, CONFIG_DATA_TYPE)));
        keys.put("name", ObjectName.quote(String.valueOf(getAttributeValue(object, "name"))));
        return new ObjectName("config", keys);
    }

    public static String getConfigDataType(ObjectName objectName) {
        return objectName.getKeyProperty("type");
    }

    public static Object getAttributeValue(AttributeList object, String attributeName) {
        for (Attribute attribute : object.asList()) {
            if (attribute.getName().equals(attributeName)) {
                return attribute.getValue();
            }
        }
        return null;
    }
}
