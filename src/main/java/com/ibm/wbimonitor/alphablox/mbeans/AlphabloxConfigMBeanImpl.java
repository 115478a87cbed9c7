/*
 * Exposes Alphablox data source and cube administration as MBean operations, each delegating to an
 * AlphabloxConfig built fresh from the stored class loader. Every public operation logs entry and
 * exit at FINER, checks its arguments, then performs one or two AlphabloxConfig calls inside a try
 * block. Exceptions raised in that block are recorded through FFDCFilter and turned into a
 * LifecycleResultsBean by the private log helpers, which log at INFO or SEVERE. Success beans
 * carry status 1 and failure beans carry -1 with the exception attached. The only instance state
 * is the class loader, set once by the constructor and read by every operation.
 */
package com.ibm.wbimonitor.alphablox.mbeans;

import com.ibm.wbimonitor.alphablox.AlphabloxConfig;
import com.ibm.wbimonitor.alphablox.AlphabloxMessages;
import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleResultsBean;
import com.ibm.wbimonitor.lifecycle.spi.mbeans.AlphabloxConfigMBean;
import com.ibm.ws.ffdc.FFDCFilter;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AlphabloxConfigMBeanImpl implements AlphabloxConfigMBean {
	public static final String COPYRIGHT = "Copyright Example Corporation 2007, 2009.";
	private static final String className = AlphabloxConfigMBeanImpl.class.getName();
	private static final Logger log = Logger.getLogger(className, AlphabloxMessages.MESSAGE_BUNDLE);

	/**
	 * Class loader handed to every AlphabloxConfig this object creates; it is stored as given and
	 * never replaced after construction.
	 */
	private ClassLoader abxClassLoader = null;

	public AlphabloxConfigMBeanImpl(ClassLoader classLoader) {
		abxClassLoader = classLoader;
	}

	public boolean isServerRunning() {
		if (log.isLoggable(Level.FINER)) {
			log.entering(className, "isServerRunning()");
		}

		// Stays false when either handler runs, so callers see the same value for a stopped server
		// and for a failure to check it.
		boolean result = false;

		try {
			// A new AlphabloxConfig is built per call, so no configuration state is kept between
			// operations.
			result = (new AlphabloxConfig(abxClassLoader)).isServerRunning();
		} catch (ClassNotFoundException e) {
			// Each catch block in the class passes its own probe id string, so an FFDC record
			// shows which block of which method caught the exception.
			FFDCFilter.processException(e, className, "101", this);
			// The returned results bean is discarded here because this method reports only a
			// boolean.
			logClassNotFoundException(log, className, "isServerRunning()", e);
		} catch (Exception e) {
			FFDCFilter.processException(e, className, "102", this);
			logMBeanFailed(log, className, "isServerRunning()", e);
		}

		if (log.isLoggable(Level.FINER)) {
			log.exiting(className, "isServerRunning()", Boolean.valueOf(result));
		}
		
		return result;
	}

	public LifecycleResultsBean createDataSources(String dsName) {
		if (log.isLoggable(Level.FINER)) {
			log.entering(className, "createDataSources( String )", new Object[] {dsName});
		}

		LifecycleResultsBean result = null;

		try {
			// Rejecting input by throwing inside the try sends it to the IllegalArgumentException
			// handler below, so the caller gets a -1 results bean rather than an exception. For
			// example, null gives the text dsName=null and an empty string gives dsName="".
			if (dsName == null || "".equals(dsName)) {
				throw new IllegalArgumentException("dsName=" + ((dsName == null) ? "null" : "\"\""));
			}
			AlphabloxConfig config = new AlphabloxConfig(abxClassLoader);
			// Two data sources come from one name: for "MON" a cube source "MON_CUBE" is created
			// first, then a relational source "MON" bound to jdbc/wbm/MonitorDatabase with null
			// credentials. deleteDataSources removes the same two names.
			config.createCubeDataSource(dsName + "_CUBE");
			config.createRelationalDataSource(dsName, "jdbc/wbm/MonitorDatabase", null, null);

			result = logDatasourcesCreated(log, className, "createDataSources( String )", dsName);
		} catch (IllegalArgumentException e) {
			FFDCFilter.processException(e, className, "103", this);
			result = logIllegalArgumentException(log, className, "createDataSources( String )", e);
		} catch (ClassNotFoundException e) {
			FFDCFilter.processException(e, className, "104", this);
			result = logClassNotFoundException(log, className, "createDataSources( String )", e);
		} catch (Exception e) {
			FFDCFilter.processException(e, className, "105", this);
			result = logMBeanFailed(log, className, "createDataSources( String )", e);
		}

		if (log.isLoggable(Level.FINER)) {
			log.exiting(className, "createDataSources( String )", result);
		}
		
		return result;
	}

	public LifecycleResultsBean createDataSources(String dsName, String userId, String password) {
		if (log.isLoggable(Level.FINER)) {
			// The password is never written to the trace. Any non-null value appears as asterisks,
			// and only a null shows as "null".
			log.entering(className, "createDataSources( String, String, String )", new Object[] {dsName, userId, (password != null ? "********" : "null")});
		}

		LifecycleResultsBean result = null;

		try {
			// The three checks run in order and the first failure wins. With an empty dsName and a
			// null password, only dsName="" is reported.
			if (dsName == null || "".equals(dsName)) {
				throw new IllegalArgumentException("dsName=" + ((dsName == null) ? "null" : "\"\""));
			}
			if (userId == null || "".equals(userId)) {
				throw new IllegalArgumentException("userID=" + ((userId == null) ? "null" : "\"\""));
			}
			if (password == null || "".equals(password)) {
				throw new IllegalArgumentException("password=" + ((password == null) ? "null" : "\"\""));
			}
			AlphabloxConfig config = new AlphabloxConfig(abxClassLoader);
			config.createCubeDataSource(dsName + "_CUBE");
			// Same pairing as the one-argument overload, except that the supplied user id and
			// password go to the relational source; the cube source still gets only the name.
			config.createRelationalDataSource(dsName, "jdbc/wbm/MonitorDatabase", userId, password);

			result = logDatasourcesCreated(log, className, "createDataSources( String, String, String )", dsName);
		} catch (IllegalArgumentException e) {
			FFDCFilter.processException(e, className, "106", this);
			result = logIllegalArgumentException(log, className, "createDataSources( String, String, String )", e);
		} catch (ClassNotFoundException e) {
			FFDCFilter.processException(e, className, "107", this);
			result = logClassNotFoundException(log, className, "createDataSources( String, String, String )", e);
		} catch (Exception e) {
			FFDCFilter.processException(e, className, "108", this);
			result = logMBeanFailed(log, className, "createDataSources( String, String, String )", e);
		}

		if (log.isLoggable(Level.FINER)) {
			log.exiting(className, "createDataSources( String, String, String )", result);
		}
		
		return result;
	}

	public LifecycleResultsBean deleteDataSources(String dsName) {
		if (log.isLoggable(Level.FINER)) {
			log.entering(className, "deleteDataSources( String )", new Object[] {dsName});
		}

		LifecycleResultsBean result = null;
		try {
			// The same null or empty check as creation guards deletion, so a blank name never
			// reaches AlphabloxConfig.
			if (dsName == null || "".equals(dsName)) {
				throw new IllegalArgumentException("dsName=" + ((dsName == null) ? "null" : "\"\""));
			}
			AlphabloxConfig config = new AlphabloxConfig(abxClassLoader);
			// Deletes the "_CUBE" source first and then the relational source, mirroring the names
			// createDataSources builds. If the first delete throws, the second is not attempted.
			config.deleteDataSource(dsName + "_CUBE");
			config.deleteDataSource(dsName);

			result = logDatasourcesDeleted(log, className, "deleteDataSources( String )", dsName);
		} catch (IllegalArgumentException e) {
			FFDCFilter.processException(e, className, "109", this);
			result = logIllegalArgumentException(log, className, "deleteDataSources( String )", e);
		} catch (ClassNotFoundException e) {
			FFDCFilter.processException(e, className, "110", this);
			result = logClassNotFoundException(log, className, "deleteDataSources( String )", e);
		} catch (Exception e) {
			FFDCFilter.processException(e, className, "111", this);
			result = logMBeanFailed(log, className, "deleteDataSources( String )", e);
		}
		
		if (log.isLoggable(Level.FINER)) {
			log.exiting(className, "deleteDataSources( String )", result);
		}
		
		return result;
	}

	/**
	 * The cube definition is a raw Map passed unchanged to AlphabloxConfig. Only null is rejected
	 * here, so an empty map reaches createCube.
	 */
	public LifecycleResultsBean createCube(String cubeName, Map cube) {
		if (log.isLoggable(Level.FINER)) {
			log.entering(className, "createCube( String, Map )", new Object[] {cubeName, cube});
		}

		LifecycleResultsBean result = null;

		try {
			if (cubeName == null || "".equals(cubeName)) {
				throw new IllegalArgumentException("cubeName=" + ((cubeName == null) ? "null" : "\"\""));
			}
			if (cube == null) {
				throw new IllegalArgumentException("cube=null");
			}
			(new AlphabloxConfig(abxClassLoader)).createCube(cubeName, cube);

			result = logCubeCreated(log, className, "createCube( String, Map )", cubeName);
		} catch (IllegalArgumentException e) {
			FFDCFilter.processException(e, className, "112", this);
			result = logIllegalArgumentException(log, className, "createCube( String, Map )", e);
		} catch (ClassNotFoundException e) {
			FFDCFilter.processException(e, className, "113", this);
			result = logClassNotFoundException(log, className, "createCube( String, Map )", e);
		} catch (Exception e) {
			FFDCFilter.processException(e, className, "114", this);
			result = logMBeanFailed(log, className, "createCube( String, Map )", e);
		}
		
		if (log.isLoggable(Level.FINER)) {
			log.exiting(className, "createCube( String, Map )", result);
		}
		
		return result;
	}

	public LifecycleResultsBean startCube(String cubeName) {
		if (log.isLoggable(Level.FINER)) {
			log.entering(className, "startCube( String )", new Object[] {cubeName});
		}

		LifecycleResultsBean result = null;

		try {
			// Only the cube name is checked; whether the cube exists is left to AlphabloxConfig,
			// and any failure it throws goes to the generic handler.
			if (cubeName == null || "".equals(cubeName)) {
				throw new IllegalArgumentException("cubeName=" + ((cubeName == null) ? "null" : "\"\""));
			}
			(new AlphabloxConfig(abxClassLoader)).startCube(cubeName);

			result = logCubeStarted(log, className, "startCube( String )", cubeName);
		} catch (IllegalArgumentException e) {
			FFDCFilter.processException(e, className, "115", this);
			result = logIllegalArgumentException(log, className, "startCube( String )", e);
		} catch (ClassNotFoundException e) {
			FFDCFilter.processException(e, className, "116", this);
			result = logClassNotFoundException(log, className, "startCube( String )", e);
		} catch (Exception e) {
			FFDCFilter.processException(e, className, "117", this);
			result = logMBeanFailed(log, className, "startCube( String )", e);
		}

		if (log.isLoggable(Level.FINER)) {
			log.exiting(className, "startCube( String )", result);
		}
		
		return result;
	}

	public LifecycleResultsBean stopCube(String cubeName) {
		if (log.isLoggable(Level.FINER)) {
			log.entering(className, "stopCube( String )", new Object[] {cubeName});
		}

		LifecycleResultsBean result = null;

		try {
			if (cubeName == null || "".equals(cubeName)) {
				throw new IllegalArgumentException("cubeName=" + ((cubeName == null) ? "null" : "\"\""));
			}
			(new AlphabloxConfig(abxClassLoader)).stopCube(cubeName);

			result = logCubeStopped(log, className, "stopCube( String )", cubeName);
		} catch (IllegalArgumentException e) {
			FFDCFilter.processException(e, className, "118", this);
			result = logIllegalArgumentException(log, className, "stopCube( String )", e);
		} catch (ClassNotFoundException e) {
			FFDCFilter.processException(e, className, "119", this);
			result = logClassNotFoundException(log, className, "stopCube( String )", e);
		} catch (Exception e) {
			FFDCFilter.processException(e, className, "120", this);
			result = logMBeanFailed(log, className, "stopCube( String )", e);
		}

		if (log.isLoggable(Level.FINER)) {
			log.exiting(className, "stopCube( String )", result);
		}
		
		return result;
	}

	public LifecycleResultsBean deleteCube(String cubeName) {
		if (log.isLoggable(Level.FINER)) {
			log.entering(className, "deleteCube( String )", new Object[] {cubeName});
		}

		LifecycleResultsBean result = null;

		try {
			if (cubeName == null || "".equals(cubeName)) {
				throw new IllegalArgumentException("cubeName=" + ((cubeName == null) ? "null" : "\"\""));
			}
			(new AlphabloxConfig(abxClassLoader)).deleteCube(cubeName);

			result = logCubeDeleted(log, className, "deleteCube( String )", cubeName);
		} catch (IllegalArgumentException e) {
			FFDCFilter.processException(e, className, "121", this);
			result = logIllegalArgumentException(log, className, "deleteCube( String )", e);
		} catch (ClassNotFoundException e) {
			FFDCFilter.processException(e, className, "122", this);
			result = logClassNotFoundException(log, className, "deleteCube( String )", e);
		} catch (Exception e) {
			FFDCFilter.processException(e, className, "123", this);
			result = logMBeanFailed(log, className, "deleteCube( String )", e);
		}

		if (log.isLoggable(Level.FINER)) {
			log.exiting(className, "deleteCube( String )", result);
		}
		
		return result;
	}

	/**
	 * Success helper shared in shape by the five that follow. It formats the message for its key
	 * with the name as the argument, and logs it at INFO only when that level is enabled. It
	 * always returns a bean with status 1, no exception, and the message as a one-element array.
	 */
	private LifecycleResultsBean logDatasourcesCreated(Logger logger, String sourceClass, String sourceMethod, String name)
	{
		String message = AlphabloxMessages.getMessage("CWMLC6209I", name);
		if (logger.isLoggable(Level.INFO)) {
			logger.logp(Level.INFO, sourceClass, sourceMethod, message);
		}
		return new LifecycleResultsBean(1L, null, new String[] { message });
	}

	/**
	 * Called only after both data source deletes have returned.
	 */
	private LifecycleResultsBean logDatasourcesDeleted(Logger logger, String sourceClass, String sourceMethod, String name) {
		String message = AlphabloxMessages.getMessage("CWMLC6213I", name);
		if (logger.isLoggable(Level.INFO)) {
			logger.logp(Level.INFO, sourceClass, sourceMethod, message);
		}
		return new LifecycleResultsBean(1L, null, new String[] { message });
	}

	/**
	 * The created cube's name fills the message's argument, as the data source name does in the
	 * helpers above.
	 */
	private LifecycleResultsBean logCubeCreated(Logger logger, String sourceClass, String sourceMethod, String name) {
		String message = AlphabloxMessages.getMessage("CWMLC6214I", name);
		if (logger.isLoggable(Level.INFO)) {
			logger.logp(Level.INFO, sourceClass, sourceMethod, message);
		}
		return new LifecycleResultsBean(1L, null, new String[] { message });
	}

	/**
	 * Same shape as logCubeCreated, differing only in the message key.
	 */
	private LifecycleResultsBean logCubeStarted(Logger logger, String sourceClass, String sourceMethod, String name) {
		String message = AlphabloxMessages.getMessage("CWMLC6219I", name);
		if (logger.isLoggable(Level.INFO)) {
			logger.logp(Level.INFO, sourceClass, sourceMethod, message);
		}
		return new LifecycleResultsBean(1L, null, new String[] { message });
	}

	/**
	 * Same shape as logCubeStarted, used after stopCube returns.
	 */
	private LifecycleResultsBean logCubeStopped(Logger logger, String sourceClass, String sourceMethod, String name ) {
		String message = AlphabloxMessages.getMessage("CWMLC6220I", name);
		if (logger.isLoggable(Level.INFO)) {
			logger.logp(Level.INFO, sourceClass, sourceMethod, message);
		}
		return new LifecycleResultsBean(1L, null, new String[] { message });
	}

	/**
	 * Same shape as the other success helpers, used after deleteCube returns.
	 */
	private LifecycleResultsBean logCubeDeleted(Logger logger, String sourceClass, String sourceMethod, String name) {
		String message = AlphabloxMessages.getMessage("CWMLC6215I", name);
		if (logger.isLoggable(Level.INFO)) {
			logger.logp(Level.INFO, sourceClass, sourceMethod, message);
		}
		return new LifecycleResultsBean(1L, null, new String[] { message });
	}

	/**
	 * Uses getMessage, not toString, so the text built at the throw site (for example
	 * cubeName=null) appears without the exception class name. The bean carries status -1 and the
	 * exception itself.
	 */
	private LifecycleResultsBean logIllegalArgumentException(Logger logger, String sourceClass, String sourceMethod, IllegalArgumentException exception) {
		String message = AlphabloxMessages.getMessage("CWMLC6210E", exception.getMessage());
		if (logger.isLoggable(Level.SEVERE)) {
			logger.logp(Level.SEVERE, sourceClass, sourceMethod, message);
		}
		return new LifecycleResultsBean(-1L, exception, new String[] { message });
	}

	/**
	 * Uses toString, so the message includes the exception class name along with the class that
	 * could not be loaded.
	 */
	private LifecycleResultsBean logClassNotFoundException(Logger logger, String sourceClass, String sourceMethod, ClassNotFoundException exception) {
		String message = AlphabloxMessages.getMessage("CWMLC6212E", exception.toString());
		if (logger.isLoggable(Level.SEVERE)) {
			logger.logp(Level.SEVERE, sourceClass, sourceMethod, message);
		}
		return new LifecycleResultsBean(-1L, exception, new String[] { message });
	}

	/**
	 * Catch-all for every other Exception from the try blocks, reported with status -1 and the
	 * exception's toString text.
	 */
	private LifecycleResultsBean logMBeanFailed(Logger logger, String sourceClass, String sourceMethod, Exception exception) {
		String message = AlphabloxMessages.getMessage("CWMLC6211E", exception.toString());
		if (logger.isLoggable(Level.SEVERE)) {
			logger.logp(Level.SEVERE, sourceClass, sourceMethod, message);
		}
		return new LifecycleResultsBean(-1L, exception, new String[] { message });
	}
}
