/*
 * Ties the Alphablox configuration MBean to the server component lifecycle. initialize disables
 * the component by throwing ComponentDisabledException unless the process type is supported and
 * the Alphablox application is both installed and deployed to this process. start takes the
 * application server class loader, wraps an AlphabloxConfigMBeanImpl in a UserMBeanCollaborator
 * and activates it, keeping the returned ObjectName. stop deactivates that MBean only if
 * activation produced a name, then clears the field. The helpers that query the admin, application
 * management and configuration services catch and log their own errors instead of throwing them.
 */
package com.ibm.wbimonitor.alphablox;

import com.ibm.wbimonitor.alphablox.mbeans.AlphabloxConfigMBeanImpl;
import com.ibm.websphere.management.AdminService;
import com.ibm.websphere.management.AdminServiceFactory;
import com.ibm.websphere.management.MBeanFactory;
import com.ibm.websphere.management.RuntimeCollaborator;
import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.UserMBeanCollaborator;
import com.ibm.websphere.management.application.AppManagementProxy;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.configservice.ConfigServiceFactory;
import com.ibm.websphere.management.configservice.ConfigServiceHelper;
import com.ibm.ws.exception.ComponentDisabledException;
import com.ibm.ws.exception.ConfigurationError;
import com.ibm.ws.exception.ConfigurationWarning;
import com.ibm.ws.exception.RuntimeError;
import com.ibm.ws.exception.RuntimeWarning;
import com.ibm.ws.ffdc.FFDCFilter;
import com.ibm.ws.runtime.service.ApplicationServer;
import com.ibm.wsspi.runtime.component.WsComponentImpl;
import com.ibm.wsspi.runtime.service.WsServiceRegistry;

import java.util.ArrayList;
import java.util.ListIterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.AttributeList;
import javax.management.ObjectName;

/**
 * This class is run during server startup for the WBI Monitor Server.
 */
public class AlphabloxConfigStartup extends WsComponentImpl {
    public static final String COPYRIGHT = "Copyright IBM Corporation 2007,2009.";
    private static final String className = AlphabloxConfigStartup.class.getName();
    /**
     * The logger is bound to the shared message bundle, which is also where AlphabloxMessages
     * looks up the CWMLC texts.
     */
    private static final Logger log = Logger.getLogger(className, AlphabloxMessages.MESSAGE_BUNDLE);

    /**
     * Name returned when the MBean was activated. It is null before start, after stop and when
     * activation failed, and stop uses that null to skip deactivation.
     */
    private ObjectName onAlphabloxConfig = null;

    /**
     *  Component lifecycle method called at initialization.
     */
    public void initialize( Object compContext )
                            throws ConfigurationWarning,
                                   ConfigurationError,
                                   ComponentDisabledException
    {
        // The superclass initialize runs before the checks, so it is called even when this
        // component then disables itself.
        super.initialize( compContext );

        // Determine if the process we're running in is supported by this service.
        if ( ! isSupportedProcess() ) {
            if ( log.isLoggable(Level.INFO) ) log.logp(Level.INFO, className, "initialize( Object )", AlphabloxMessages.getMessage("CWMLC6201I"), new Object[] {"isSupportedProcess=false"});
            // The reason string given to ComponentDisabledException and to the log names which
            // check failed.
            throw new ComponentDisabledException("isSupportedProcess=false");
        }

        // Determine if Alphablox is installed.
        if ( ! isAlphabloxInstalled() ) {
            if ( log.isLoggable(Level.INFO) ) log.logp(Level.INFO, className, "initialize( Object )", AlphabloxMessages.getMessage("CWMLC6201I"), new Object[] {"isAlphabloxInstalled=false"});
            // This check runs only after the process check passes, so the configuration lookups in
            // isDeployed happen only in supported process types.
            throw new ComponentDisabledException("isAlphabloxInstalled=false");
        }

        if ( log.isLoggable(Level.INFO) ) log.logp(Level.INFO, className, "initialize( Object )", AlphabloxMessages.getMessage("CWMLC6202I"));
    }

    /**
     *  Component lifecycle method called at start().
     */
    public void start() throws RuntimeWarning, RuntimeError
    {
        super.start();

        try {
            // Get a ClassLoader from the WebSphere application server service.
            ApplicationServer       appServerService = (ApplicationServer)WsServiceRegistry.getService(this, ApplicationServer.class);
            // If the service lookup yields null, the resulting NullPointerException is caught
            // below like any other failure.
            ClassLoader             classLoader      = appServerService.getClassLoader();

            // Register the AlphabloxConfig MBean.
            RuntimeCollaborator     collaborator = new UserMBeanCollaborator( new AlphabloxConfigMBeanImpl(classLoader) );
            // The first and third arguments give the MBean identifier and type, and the last names
            // its XML descriptor resource. activateMBean does not throw on failure; it returns
            // null instead, so start still logs its started message and onAlphabloxConfig stays
            // null.
            onAlphabloxConfig = activateMBean("AlphabloxConfig",
                                              collaborator,
                                              "AlphabloxConfig",
                                              "com/ibm/wbimonitor/alphablox/mbeans/AlphabloxConfigMBean.xml");

            if ( log.isLoggable(Level.INFO) ) log.logp(Level.INFO, className, "start()", AlphabloxMessages.getMessage("CWMLC6203I"));
        } catch( Exception ex ) {
            if ( log.isLoggable(Level.SEVERE) ) log.logp(Level.SEVERE, className, "start()", AlphabloxMessages.getMessage("CWMLC6216E", AlphabloxMessages.getErrorCause(ex)));
            // Failures in the service lookup or in building the MBean surface as a RuntimeWarning
            // that wraps the cause, after a SEVERE log entry.
            throw new RuntimeWarning(ex);
        }
    }

    /**
     * Activate an MBean.
     */
    private ObjectName activateMBean(String             mbeanName,
                                     RuntimeCollaborator collaborator,
                                     String             mbeanType,
                                     String             descriptorPath)
    {
        // Starts null, so a failed activation hands null back to start.
        ObjectName rc = null;
        try {
            MBeanFactory   mbeanFactory   = AdminServiceFactory.getMBeanFactory();
            rc = mbeanFactory.activateMBean(mbeanName, collaborator, mbeanType, descriptorPath);
            if ( log.isLoggable(Level.INFO) ) log.logp(Level.INFO, className, "activateMBean( String, RuntimeCollaborator, String, String )", AlphabloxMessages.getMessage("CWMLC6217I"));
        } catch (Exception ex) {
            // Probe ids here reuse numbers also used in AlphabloxConfig; the class name passed
            // alongside keeps the two sets apart.
            FFDCFilter.processException(ex, className, "101", this);
            if ( log.isLoggable(Level.SEVERE) ) log.logp(Level.SEVERE, className, "activateMBean( String, RuntimeCollaborator, String, String )", AlphabloxMessages.getMessage("CWMLC6207E", AlphabloxMessages.getErrorCause(ex)));
            // The full stack trace is logged only at FINEST. The SEVERE entry carries just the
            // text from getErrorCause.
            if ( log.isLoggable(Level.FINEST) ) log.logp(Level.FINEST, className, "activateMBean( String, RuntimeCollaborator, String, String )", "", ex);
        }
        return rc;
    }


    /**
     * Service lifecycle method called at stop().
     */
    public void stop() {
        // The null check skips deactivation when start never ran or activation failed. Clearing
        // the field afterwards means a repeated stop does not deactivate again.
        if ( onAlphabloxConfig != null ) {
            // Unregister the AlphabloxConfig MBean.
            deactivateMBean(onAlphabloxConfig);
            onAlphabloxConfig = null;
        }

        if ( log.isLoggable(Level.INFO) ) log.logp(Level.INFO, className, "stop()", AlphabloxMessages.getMessage("CWMLC6204I"));
    }

    /**
     * Deactivate an MBean.
     */
    private void deactivateMBean(ObjectName objectName)
    {
        try {
            MBeanFactory mbeanFactory = AdminServiceFactory.getMBeanFactory();
            // A failed deactivation is logged and swallowed, so stop still clears the field and
            // logs its stopped message.
            mbeanFactory.deactivateMBean(objectName);
            if ( log.isLoggable(Level.INFO) ) log.logp(Level.INFO, className, "deactivateMBean( ObjectName )", AlphabloxMessages.getMessage("CWMLC6218I"));
        } catch (Exception ex) {
            FFDCFilter.processException(ex, className, "102", this);
            if ( log.isLoggable(Level.SEVERE) ) log.logp(Level.SEVERE, className, "deactivateMBean( ObjectName )", AlphabloxMessages.getMessage("CWMLC6208E", AlphabloxMessages.getErrorCause(ex)));
            if ( log.isLoggable(Level.FINEST) ) log.logp(Level.FINEST, className, "deactivateMBean( ObjectName )", "", ex);
        }
    }

    /**
     * Component lifecycle method called at destroy().
     */
    public void destroy() {
        super.destroy();
        if ( log.isLoggable(Level.INFO) ) log.logp(Level.INFO, className, "destroy()", AlphabloxMessages.getMessage("CWMLC6205I"));
    }


    /**
     * Determine if the process we're running in is supported by this service.
     */
    private boolean isSupportedProcess() {
        // Defaults to false, so an admin service failure marks the process as unsupported and
        // initialize disables the component.
        boolean rc = false;

        try {
            AdminService    adminService = AdminServiceFactory.getAdminService();
            String          processName  = adminService.getProcessName();
            String          processType  = adminService.getProcessType();

            if ( log.isLoggable(Level.FINEST) ) log.logp(Level.FINEST, className, "isSupportedProcess()", "processName="+processName);
            if ( log.isLoggable(Level.FINEST) ) log.logp(Level.FINEST, className, "isSupportedProcess()", "processType="+processType);
            // Only the process types UnManagedProcess and ManagedProcess are accepted; any other
            // string, or null, gives false. The process name is logged but plays no part in the
            // decision.
            rc = ("UnManagedProcess".equals(processType) || "ManagedProcess".equals(processType));
        } catch (Exception ex) {
            FFDCFilter.processException(ex, className, "103", this);
            if ( log.isLoggable(Level.FINEST) ) log.logp(Level.FINEST, className, "isSupportedProcess()", "", ex);
        }

        if ( log.isLoggable(Level.FINEST) ) log.logp(Level.FINEST, className, "isSupportedProcess()", "result="+rc);
        return rc;
    }


    /**
     * Determine if the Alphablox application is installed. This checks for both installation and deployment.
     */
    private boolean isAlphabloxInstalled() {
        // The application name can be overridden with this system property; without it,
        // AlphabloxPlatform is checked.
        String sApplicationName = System.getProperty("com.ibm.wbimonitor.lifecycle.AlphabloxApplicationName",
                                                     "AlphabloxPlatform");
        // The && short-circuits, so isDeployed and its configuration lookups run only when the
        // application exists.
        boolean rc = isInstalled(sApplicationName) && isDeployed(sApplicationName);
        if ( log.isLoggable(Level.FINEST) ) log.logp(Level.FINEST, className, "isAlphabloxInstalled()", "result="+rc);
        return rc;
    }

    /**
     * Determine if an application is installed.
     */
    private boolean isInstalled( String applicationName ) {
        boolean rc = false;

        try {
            // Any exception from the local proxy counts as not installed.
            rc = AppManagementProxy.getLocalProxy().checkIfAppExists(applicationName, null, null);
        } catch (Exception ex) {
            FFDCFilter.processException(ex, className, "104", this);
            if ( log.isLoggable(Level.FINEST) ) log.logp(Level.FINEST, className, "isInstalled( String )", "", ex);
        }

        if ( log.isLoggable(Level.FINEST) ) log.logp(Level.FINEST, className, "isInstalled( String )", "result="+rc);
        return rc;
    }

    /**
     * Determine if the Alphablox application is deployed to this process.
     */
    private boolean isDeployed( String applicationName ) {
        // Takes the first Deployment configuration found for the name and scans its
        // deploymentTargets for one matching this node and process, either directly as a
        // ServerTarget or through a member of a ClusteredTarget's cluster. Example: on node n1
        // with process s1, a ServerTarget with nodeName n1 and name s1 gives true. A cluster
        // target gives true when one of its members has nodeName n1 and memberName s1.
        boolean rc = false;

        try {
            AdminService    adminService = AdminServiceFactory.getAdminService();
            String nodeName = adminService.getNodeName();
            String processName = adminService.getProcessName();
            if ( log.isLoggable(Level.FINEST) ) log.logp(Level.FINEST, className, "isDeployed( String )", "nodeName="+nodeName);
            if ( log.isLoggable(Level.FINEST) ) log.logp(Level.FINEST, className, "isDeployed( String )", "processName="+processName);

            // An existing config service is reused; otherwise one is created through the factory.
            ConfigService configService = ConfigServiceFactory.getConfigService();
            if( configService == null ){
                configService = ConfigServiceFactory.createConfigService(true, null);
            }

            Session ccsession = null;

            // resolve may return several matches, but only the first is examined. No match leaves
            // rc false.
            ObjectName[] appObjectNames = configService.resolve(ccsession, "Deployment="+applicationName);
            if (appObjectNames == null || appObjectNames.length == 0) {
                if ( log.isLoggable(Level.FINEST) ) log.logp(Level.FINEST, className, "isDeployed( String )", "Deployment ["+applicationName+"] configuration not found.");
            } else {
                ArrayList deploymentTargets = (ArrayList) configService.getAttribute(ccsession, appObjectNames[0], "deploymentTargets");
                if( deploymentTargets == null ) {
                    // This application is not deployed to this process.
                } else {
                    ListIterator iterator = deploymentTargets.listIterator();
                    // The !rc condition ends the scan once a match is found, in addition to the
                    // break inside.
                    while ( iterator.hasNext() && !rc ) {
                        AttributeList target = (AttributeList) iterator.next();
                        ObjectName rootName = ConfigServiceHelper.createObjectName(target);
                        String type = ConfigServiceHelper.getConfigDataType(rootName);
                        // The target type is read from an object name built out of the target's
                        // attribute list. Only ServerTarget and ClusteredTarget are handled.
                        if( "ServerTarget".equals(type) ) {
                             Object targetNodeName = ConfigServiceHelper.getAttributeValue(target, "nodeName");
                             Object targetProcessName = ConfigServiceHelper.getAttributeValue(target, "name");
                             // equals is called on the local names, so a null target value never
                             // matches. Node and process must both match, so a server of the same
                             // name on another node does not count.
                             if ( nodeName.equals(targetNodeName) && processName.equals(targetProcessName) ) {
                                 // This application is deployed to this process.
                                 rc = true;
                                 break;
                             }
                        } else if( "ClusteredTarget".equals(type) ) {
                            // The cluster name taken from the target is resolved to its
                            // ServerCluster configuration, and again only the first match is used.
                            String clusterName = (String) ConfigServiceHelper.getAttributeValue(target, "name");
                            ObjectName[] clusterObjectNames = configService.resolve(ccsession, "ServerCluster="+clusterName);
                            if (clusterObjectNames == null || clusterObjectNames.length == 0) {
                                if ( log.isLoggable(Level.FINEST) ) log.logp(Level.FINEST, className, "isDeployed( String )", "ServerCluster ["+clusterName+"] configuration not found.");
                            } else {
                                ArrayList members = (ArrayList) configService.getAttribute(ccsession, clusterObjectNames[0], "members");
                                if( members == null ) {
                                    // This cluster does not have any members.
                                } else {
                                    ListIterator it      = members.listIterator();
                                    while ( it.hasNext() && !rc ) {
                                        AttributeList member = (AttributeList) it.next();
                                        Object targetNodeName = ConfigServiceHelper.getAttributeValue(member, "nodeName");
                                        // Cluster members carry the server name under memberName,
                                        // whereas a ServerTarget uses name, hence the different
                                        // attribute key.
                                        Object targetProcessName = ConfigServiceHelper.getAttributeValue(member, "memberName");
                                        if ( nodeName.equals(targetNodeName) && processName.equals(targetProcessName) ) {
                                             // This application is deployed to this process.
                                             rc = true;
                                             // This break leaves only the member loop. The outer
                                             // loop then ends through its !rc condition.
                                             break;
                                        }
                                    }
                                }
                            }
                        } else {
                            // Other target types are logged at FINEST and skipped, and the scan
                            // moves on to the next target.
                            if ( log.isLoggable(Level.FINEST) ) log.logp(Level.FINEST, className, "isDeployed( String )", "Unrecognized deploymentTargets.type ["+type+"].");
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any configuration error, including a ClassCastException from an attribute of an
            // unexpected type, is recorded and swallowed. rc is set true only right before the
            // scan exits, so an exception always means the result is false.
            FFDCFilter.processException(ex, className, "105", this);
            if ( log.isLoggable(Level.FINEST) ) log.logp(Level.FINEST, className, "isDeployed( String )", "", ex);
        }

        if ( log.isLoggable(Level.FINEST) ) log.logp(Level.FINEST, className, "isDeployed( String )", "result="+rc);
        return rc;
    }
}
