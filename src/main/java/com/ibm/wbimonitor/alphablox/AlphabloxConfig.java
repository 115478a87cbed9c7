/*
 * Drives an Alphablox server entirely through reflection, with the Alphablox classes loaded from a
 * class loader the caller supplies instead of being linked at compile time. The constructor
 * resolves six classes, obtains the server object and creates one AdminBlox instance. Every later
 * method relies on those fields and looks up its Method objects by name on each call. The create
 * methods first delete any data source or cube of the same name, treating a not-found cause as
 * nothing to delete, then build, configure and save the new object. Except for isServerRunning,
 * failures are recorded with FFDCFilter under a probe id unique to each catch block and rethrown,
 * with reflective wrappers unwrapped to their cause.
 */
package com.ibm.wbimonitor.alphablox;

import com.ibm.ws.ffdc.FFDCFilter;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * This class is used to configure Alphablox.
 */
public class AlphabloxConfig {
    public static final String COPYRIGHT = "Copyright IBM Corporation 2007, 2008.";
    /**
     * Fully qualified class name, passed to FFDCFilter as the source identifier in every catch
     * block.
     */
    private static final String className = AlphabloxConfig.class.getName();

    // Alphablox class names.
    private static final String CLASS_NAME_Server                     = "com.alphablox.server.Server";
    /**
     * Each Class field here is set once by the constructor and never reassigned. The methods
     * assume the fields are non-null, which holds because the constructor throws if any lookup
     * fails.
     */
    private Class               classServer                           = null;
    private static final String CLASS_NAME_AdminBlox                  = "com.alphablox.blox.AdminBlox";
    private Class               classAdminBlox                        = null;
    private static final String CLASS_NAME_ServerBloxNotFoundException= "com.alphablox.blox.ServerBloxNotFoundException";
    private Class               classServerBloxNotFoundException      = null;
    private static final String CLASS_NAME_Cube                       = "com.alphablox.blox.repository.Cube";
    private Class               classCube                             = null;
    private static final String CLASS_NAME_DataSource                 = "com.alphablox.blox.repository.DataSource";
    private Class               classDataSource                       = null;
    private static final String CLASS_NAME_CubeDefinition             = "com.alphablox.mdx.CubeDefinition";
    private Class               classCubeDefinition                   = null;

    // Alphablox class instances.
    private Object              adminBlox = null;
    /**
     * Object returned by Server.getServer in the constructor. isServerRunning invokes all of its
     * Server methods on it, while adminBlox is the receiver for every data source and cube lookup.
     */
    private Object              server    = null;

    /**
     * Classes are loaded with initialization enabled, so their static initializers run here, and
     * the loader must be able to see the Alphablox classes. A failure at any step ends in a
     * ClassNotFoundException, so a partly built instance is never returned.
     */
    public AlphabloxConfig( ClassLoader classLoader ) throws ClassNotFoundException {
        // Load the Alphablox classes.
        try {
            // Because all six classes load up front, a missing Alphablox class shows up here and
            // not partway through a later create or delete.
            classServer                   = Class.forName(CLASS_NAME_Server,                      true, classLoader);
            classAdminBlox                = Class.forName(CLASS_NAME_AdminBlox,                   true, classLoader);
            classServerBloxNotFoundException= Class.forName(CLASS_NAME_ServerBloxNotFoundException,true, classLoader);
            classCube                     = Class.forName(CLASS_NAME_Cube,                        true, classLoader);
            classDataSource               = Class.forName(CLASS_NAME_DataSource,                  true, classLoader);
            classCubeDefinition           = Class.forName(CLASS_NAME_CubeDefinition,              true, classLoader);
            
            // Connect to Alphablox server.
            Method getserverMethod = classServer.getMethod("getServer", (Class[])null);
            // The null argument array matches the empty parameter list looked up just above. When
            // the target method is static, reflection ignores the receiver argument.
            server = getserverMethod.invoke(classServer, (Object[])null);
            // Create an AdminBlox instance.
            adminBlox = classAdminBlox.newInstance();
        } catch ( java.lang.ClassNotFoundException ex ) {
            // A ClassNotFoundException is recorded and rethrown unchanged, so it keeps its
            // original message.
            FFDCFilter.processException(ex, className, "101", this);
            throw ex;
        } catch ( Exception ex ) {
            FFDCFilter.processException(ex, className, "102", this);
            // Every other setup failure is wrapped as a ClassNotFoundException with the original
            // as its cause, for example a missing method, an invocation error or an instantiation
            // error. Callers therefore handle one checked exception type for all of them.
            throw new ClassNotFoundException(ex.toString(), ex);
        }
    }

    /**
     * Returns TRUE if the Alphablox Server is running.
     */
    public boolean isServerRunning() {
        // Starts false, so the method reports not running when the first check fails or throws.
        boolean rc = false;

        try {
            Method isRunningMethod         = classServer.getMethod("isRunning",              (Class[])null);

            // invoke returns a Boolean, which is unboxed here. Each later check runs only if the
            // previous one returned true.
            rc = ((Boolean)isRunningMethod.invoke(server, (Object[])null)).booleanValue();
            if ( rc ) {
                Method servicesStartedMethod   = classServer.getMethod("servicesStarted",        (Class[])null);
                rc = ((Boolean)servicesStartedMethod.invoke(server, (Object[])null)).booleanValue();
                if ( rc ) {
                    // Only a running installation is checked for an unfinished install.
                    Method getRunningInstallationMethod= classServer.getMethod("getRunningInstallation", (Class[])null);
                    // When getRunningInstallation returns false, rc keeps the true from
                    // servicesStarted and the installer file check is skipped.
                    if (((Boolean)getRunningInstallationMethod.invoke(server, (Object[])null)).booleanValue()) {
                        Method getInstallDirectoryMethod  = classServer.getMethod("getInstallDirectory",(Class[])null);
                        String sInstallDir = (String)getInstallDirectoryMethod.invoke(server, (Object[])null);
                        // Check if the installation of Alphablox has been completed.
                        File fInstaller = new File(sInstallDir + "installer.cmd");
                        // Example: isRunning, servicesStarted and getRunningInstallation all
                        // return true and the installer.cmd file exists, so rc becomes false; once
                        // the file is gone, rc is true. The directory string is joined to the file
                        // name without a separator, so it must already end with one for the path
                        // to point inside it.
                        rc = ! fInstaller.exists();
                    }
                }
            }
        } catch ( Exception ex ) {
            // Any reflective or file error is recorded and swallowed, and the method returns
            // whatever rc held at that point. That can be true if, for example,
            // getRunningInstallation throws after servicesStarted returned true.
            FFDCFilter.processException(ex, className, "103", this);
            // Ignore
        }

        return rc;
    }

    /**
     * Create a data source that connects to our embedded cube.
     */
    public void createCubeDataSource( String dataSourceName ) throws Exception {
        // Replaces any existing data source of this name with a new one that uses the
        // ADAPTER_ALPHABLOXCUBE adapter name and the TYPE_MDB adapter type, then calls save on it.
        try {
            // If the data source already exists, delete it.
            try {
                // getDataSource is called here only to find something to delete. invoke wraps any
                // Alphablox exception in an InvocationTargetException, which the catch below
                // inspects.
                Method getdataSourceMethod    = classAdminBlox.getMethod("getDataSource", new Class[] {String.class});
                Object dataSource             =  getdataSourceMethod.invoke( adminBlox, new Object[] { dataSourceName });
                Method deleteMethod           = classDataSource.getMethod  ("delete", (Class[])null);
                deleteMethod.invoke( dataSource, (Object[])null );
            } catch( InvocationTargetException ex ) {
                // A ServerBloxNotFoundException cause means the name is free, so creation goes
                // ahead. Any other cause is rethrown to the outer catch, which unwraps and records
                // it. Only InvocationTargetException is caught here, so reflection errors such as
                // a missing method go straight to the outer handlers.
                if ( ! classServerBloxNotFoundException.isInstance( ex.getCause() ) ) {
                    throw ex;
                }
            }

            // Create the data source.
            Method createdataSourceMethod = classAdminBlox.getMethod("createDataSource", new Class[] {String.class});
            // The data source returned by createDataSource is the receiver for every setter below
            // and for save.
            Object dataSource             = createdataSourceMethod.invoke( adminBlox, new Object[] { dataSourceName });
            Method setAdapterNameMethod   = classDataSource.getMethod("setAdapterName", new Class[] {String.class});
            // The adapter name and type are read from public fields on DataSource rather than
            // written as literals, so they follow whatever values the loaded DataSource class
            // defines.
            Field  fieldAdapter           = classDataSource.getField("ADAPTER_ALPHABLOXCUBE");
            Object fieldValue             = fieldAdapter.get(dataSource);
            setAdapterNameMethod.invoke( dataSource, new Object[] {fieldValue} );
            // setAdapterType is looked up with a primitive int parameter, and invoke unboxes the
            // value read from TYPE_MDB to fit it.
            Method setAdapterTypeMethod   = classDataSource.getMethod("setAdapterType", new Class[] {Integer.TYPE});
            fieldAdapter                  = classDataSource.getField("TYPE_MDB");
            fieldValue                    = fieldAdapter.get(dataSource);
            setAdapterTypeMethod.invoke( dataSource, new Object[] {fieldValue} );
            Method saveMethod             = classDataSource.getMethod("save", (Class[])null);
            saveMethod.invoke( dataSource, (Object[])null );
        } catch ( InvocationTargetException ex ) {
            // The cause inside the reflective wrapper is what FFDCFilter records and what the
            // caller receives.
            Throwable rootCause = ex.getCause();
            FFDCFilter.processException(rootCause, className, "104", this);
            // An Exception cause is rethrown as it is. An Error or other Throwable is wrapped in a
            // plain Exception so that it fits the throws clause.
            throw rootCause instanceof Exception ? (Exception)rootCause : new Exception(rootCause);
        } catch( Exception ex ) {
            // Reflection-level failures such as NoSuchMethodException, NoSuchFieldException or
            // IllegalAccessException land here and are rethrown unchanged.
            FFDCFilter.processException(ex, className, "105", this);
            throw ex;
        }
    }

    /**
     * Create a data source that connects to an external server.
     */
    public void createRelationalDataSource( String dataSourceName, String serverName,
                                           String username, String password      ) throws Exception {
        // Same delete, create, configure and save sequence as createCubeDataSource, but with the
        // ADAPTER_APPLICATIONSERVER adapter name, the TYPE_RDB adapter type and the given server
        // name.
        try {
            // If the data source already exists, delete it.
            try {
                Method getdataSourceMethod    = classAdminBlox.getMethod("getDataSource", new Class[] {String.class});
                Object dataSource             =  getdataSourceMethod.invoke( adminBlox, new Object[] { dataSourceName });
                Method deleteMethod           = classDataSource.getMethod  ("delete", (Class[])null);
                deleteMethod.invoke( dataSource, (Object[])null );
            } catch( InvocationTargetException ex ) {
                if ( ! classServerBloxNotFoundException.isInstance( ex.getCause() ) ) {
                    throw ex;
                }
            }

            // Create the data source.
            Method createdataSourceMethod = classAdminBlox.getMethod("createDataSource", new Class[] {String.class});
            Object dataSource             = createdataSourceMethod.invoke( adminBlox, new Object[] { dataSourceName });
            Method setAdapterNameMethod   = classDataSource.getMethod("setAdapterName", new Class[] {String.class});
            Field  fieldAdapter           = classDataSource.getField("ADAPTER_APPLICATIONSERVER");
            Object fieldValue             = fieldAdapter.get(dataSource);
            setAdapterNameMethod.invoke( dataSource, new Object[] {fieldValue} );
            Method setAdapterTypeMethod   = classDataSource.getMethod("setAdapterType", new Class[] {Integer.TYPE});
            fieldAdapter                  = classDataSource.getField("TYPE_RDB");
            fieldValue                    = fieldAdapter.get(dataSource);
            setAdapterTypeMethod.invoke( dataSource, new Object[] {fieldValue} );
            // serverName is passed on unchecked, so a null value reaches setServer as a null
            // argument.
            Method setServerMethod        = classDataSource.getMethod("setServer", new Class[] {String.class});
            setServerMethod.invoke( dataSource, new Object[] {serverName} );
            // A null username or password skips its setter, leaving the new data source's own
            // default in place. An empty string is not null, so it is still passed on.
            if ( username != null ) {
                Method setUserNameMethod  = classDataSource.getMethod("setUserName", new Class[] {String.class});
                setUserNameMethod.invoke( dataSource, new Object[] {username} );
            }
            if ( password != null ) {
                Method setPasswordMethod  = classDataSource.getMethod("setPassword", new Class[] {String.class});
                setPasswordMethod.invoke( dataSource, new Object[] {password} );
            }
            Method saveMethod             = classDataSource.getMethod("save", (Class[])null);
            saveMethod.invoke( dataSource, (Object[])null );
        } catch( InvocationTargetException ex ) {
            Throwable rootCause = ex.getCause();
            FFDCFilter.processException(rootCause, className, "106", this);
            throw rootCause instanceof Exception ? (Exception)rootCause : new Exception(rootCause);
        } catch( Exception ex ) {
            FFDCFilter.processException(ex, className, "107", this);
            throw ex;
        }
    }

    /**
     * Delete a Data Source.
     */
    public void deleteDataSource( String dataSourceName ) throws Exception {
        try {
            // Unlike the create methods, this method does not tolerate a missing data source. Any
            // error from getDataSource, including the not-found cause the create methods ignore,
            // is unwrapped and thrown to the caller.
            Method   getdataSourceMethod = classAdminBlox.getMethod("getDataSource", new Class[] {String.class});
            Object   dataSource          = getdataSourceMethod.invoke( adminBlox, new Object[] { dataSourceName });
            Method   deleteMethod        = classDataSource.getMethod  ("delete", (Class[])null);
            deleteMethod.invoke( dataSource, (Object[])null );
        } catch ( InvocationTargetException ex ) {
            Throwable rootCause = ex.getCause();
            FFDCFilter.processException(rootCause, className, "108", this);
            throw rootCause instanceof Exception ? (Exception)rootCause : new Exception(rootCause);
        } catch ( Exception ex ) {
            FFDCFilter.processException(ex, className, "109", this);
            throw ex;
        }
    }

    /**
     * Create an embedded cube. This does not start the cube.
     */
    public void createCube( String cubeName, Map cubeProperties ) throws Exception {
        // Any cube of the same name is deleted first. A CubeDefinition built from the name and the
        // property map is then passed to createCube and the result is saved. The cube is left
        // unstarted, so startCube must be called separately.
        try {
            // If the cube already exists, delete it.
            try {
                Method getCubeMethod         = classAdminBlox.getMethod("getCube", new Class[] {String.class});
                Object cube                  = getCubeMethod .invoke( adminBlox, new Object[] { cubeName });
                Method deleteMethod          = classCube.getMethod  ("delete", (Class[])null);
                deleteMethod.invoke( cube, (Object[])null );
            } catch( InvocationTargetException ex ) {
                if ( ! classServerBloxNotFoundException.isInstance( ex.getCause() ) ) {
                    throw ex;
                }
            }

            // Create the cube definition.
            Constructor cubeDefinitionConstructor = classCubeDefinition.getConstructor( new Class[] {String.class, Map.class} );
            // The Map is handed to the CubeDefinition constructor unchanged; the keys it expects
            // are defined by that class, not here.
            Object      cubeDefinition            = cubeDefinitionConstructor.newInstance( new Object[] {cubeName, cubeProperties} );

            // Create an embedded cube.
            Method      createCubeMethod         = classAdminBlox.getMethod("createCube", new Class[] {classCubeDefinition});
            // createCube is looked up with the CubeDefinition class itself as its parameter type,
            // which is why the constructor loads that class.
            Object      cube                     = createCubeMethod.invoke( adminBlox, new Object[] {cubeDefinition} );

            // Save the cube.
            Method      saveMethod               = classCube.getMethod  ("save", (Class[])null);
            saveMethod.invoke( cube, (Object[])null );
        } catch ( InvocationTargetException ex ) {
            Throwable rootCause = ex.getCause();
            FFDCFilter.processException(rootCause, className, "110", this);
            throw rootCause instanceof Exception ? (Exception)rootCause : new Exception(rootCause);
        } catch ( Exception ex ) {
            FFDCFilter.processException(ex, className, "111", this);
            throw ex;
        }
    }

    /**
     * Start a cube.
     */
    public void startCube( String cubeName ) throws Exception {
        try {
            // startCube, stopCube and deleteCube all look the cube up by name first. Any error
            // from getCube, including the not-found case that createCube tolerates, reaches the
            // caller unwrapped.
            Method getCubeMethod         = classAdminBlox.getMethod("getCube", new Class[] {String.class});
            Object cube                  = getCubeMethod .invoke( adminBlox, new Object[] { cubeName });
            Method startMethod           = classCube.getMethod  ("start", (Class[])null);
            startMethod.invoke( cube, (Object[])null );
        } catch ( InvocationTargetException ex ) {
            Throwable rootCause = ex.getCause();
            FFDCFilter.processException(rootCause, className, "112", this);
            throw rootCause instanceof Exception ? (Exception)rootCause : new Exception(rootCause);
        } catch ( Exception ex ) {
            FFDCFilter.processException(ex, className, "113", this);
            throw ex;
        }
    }

    /**
     * Stop a cube.
     */
    public void stopCube( String cubeName ) throws Exception {
        try {
            Method getCubeMethod         = classAdminBlox.getMethod("getCube", new Class[] {String.class});
            Object cube                  = getCubeMethod .invoke( adminBlox, new Object[] { cubeName });
            Method stopMethod            = classCube.getMethod  ("stop", (Class[])null);
            stopMethod.invoke( cube, (Object[])null );
        } catch ( InvocationTargetException ex ) {
            Throwable rootCause = ex.getCause();
            FFDCFilter.processException(rootCause, className, "114", this);
            throw rootCause instanceof Exception ? (Exception)rootCause : new Exception(rootCause);
        } catch ( Exception ex ) {
            FFDCFilter.processException(ex, className, "115", this);
            throw ex;
        }
    }

    /**
     * Delete a cube.
     */
    public void deleteCube( String cubeName ) throws Exception {
        try {
            // Deletes only an existing cube. createCube runs the same delete itself but ignores a
            // missing cube.
            Method getCubeMethod         = classAdminBlox.getMethod("getCube", new Class[] {String.class});
            Object cube                  = getCubeMethod .invoke( adminBlox, new Object[] { cubeName });
            Method deleteMethod          = classCube.getMethod  ("delete", (Class[])null);
            deleteMethod.invoke( cube, (Object[])null );
        } catch ( InvocationTargetException ex ) {
            Throwable rootCause = ex.getCause();
            FFDCFilter.processException(rootCause, className, "116", this);
            throw rootCause instanceof Exception ? (Exception)rootCause : new Exception(rootCause);
        } catch ( Exception ex ) {
            FFDCFilter.processException(ex, className, "117", this);
            throw ex;
        }
    }
}
