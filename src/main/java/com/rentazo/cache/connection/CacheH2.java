package com.rentazo.cache.connection;

import com.rentazo.cache.CacheConstants;
import com.rentazo.cache.table.manager.CacheUtil;
import com.rentazo.log.cache.LogType;
import com.rentazo.util.HomeDirectoryUtil;
import com.rentazo.util.StringOut;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.h2.jdbcx.JdbcConnectionPool;

/*
 *  H2 is an Open Source Database Management System
 *	The H2 Database Engine supports the Server Mode/TCP/IP. In this mode, the database has to be running in a server and is 
 *  similar to Client/Server DBMS. 
 *  Example: jdbc:h2:tcp://<server>[:<port>]/[<path>]<databaseName>
 *
 *	In the Embedded Mode/Standalone Mode, the H2 runs within any JDBC application that synchronizes the access with the help 
 *  of a file lock. H2 can also run in the mixed mode i.e. another program can access the database in this mode.
 *   Example: jdbc:h2:[file:][<path>]<databaseName>
 *
 * In the In-Memory Mode, objects are stored in the heap memory. The performance eliminates the HDD latency as there is no file
 *  persistency and the data is destroyed when the connection is closed.
 *  Example: jdbc:h2:mem:<databaseName>
 *
 *  This class uses the embedded mode or the in-memory mode.
 */

final class CacheH2 {

	private static final String PROTOCOL = "jdbc:h2:";
	private static final String MEM = "mem";
	private static final String DRIVER = "org.h2.Driver";
	private static final String SHUTDOWN_CMD = "SHUTDOWN";
	/**
	 * Counts closes, not opens. The check reads the stored count before incrementing it. A count
	 * of 501 therefore triggers a change, and after a successful change the stored count restarts
	 * at 1.
	 */
	private static final int CACHE_CHANGE_PWD = 500; //This is the number of time cache has to be opened before changing the password
	
	private String dbName = "cacheDB";
	/**
	 * Serves as both the H2 database name and the file prefix that deleteCache matches. The
	 * three-argument constructor makes it dbName + "_" + userName, e.g. "logDB_u1".
	 */
	private String userDbName = dbName; //used for users and shared databases
	private String userName = "DEFAULT";
	private String dbConnectPath;
	private JdbcConnectionPool cp;
	private CacheH2Properties properties = null;
	
	private String dbParameters = null;
	private String cipherStr = null;
	
	private File dbLocal = null;
	private boolean isEncrypted = false;

	private boolean isDriverLoaded = false;
	private boolean isChangeEncryption = false;
	private boolean isPoolRecreateTried = false;
	private boolean isInMemory = false;
	
	private int poolRecreateTries = 0;

	protected CacheH2() {
		initCache();
	}
	
	protected CacheH2(String dbName) {
		this.dbName = dbName;
		this.userDbName = dbName;
		initCache();
	}
	
	protected CacheH2(String dbName, String userName, boolean isInMemory) {
		this.dbName = dbName;
		this.userDbName = dbName + "_" + userName;
		this.userName = userName;
		this.isInMemory = isInMemory;
		initCache();
	}
	
	/**
	 * Examples: "jdbc:h2:mem:logDB_u1", or "jdbc:h2:" + directory + separator + "logDB_u1". File
	 * mode also sets dbLocal, which deleteCache and changeCacheEncryption rely on. In-memory mode
	 * leaves it unset.
	 */
	private String getConnectPath() {
		
		StringBuilder retval = new StringBuilder(PROTOCOL);
		
		if (isInMemory) {
			retval.append(MEM).append(":").append(userDbName);
		} else {
			final File tempLocation = CacheConstants.getDbLocation(dbName);
			dbLocal = tempLocation != null ? tempLocation : HomeDirectoryUtil.findCacheDirectory();
			retval.append(dbLocal).append(File.separator).append(userDbName);
		}	
		
	    return retval.toString();
	}


	/**
	 * Runs from the constructors, resetCacheConn, reCreatePool and reCreateCache. The path must
	 * come first because it sets dbLocal. The properties and cipher must be ready before the pool
	 * is created, because the pool takes its password from them.
	 */
	protected void initCache() {
		
		dbConnectPath = getConnectPath();
		
		if (isInMemory) {
			dbParameters = CacheConstants.getInMemoryParameters(dbName);
		} else {
			dbParameters = CacheConstants.getParameters(dbName);			
		}
		
		if (CacheConstants.isEncypted(dbName)) {
			final String fileName = CacheConstants.getPropFileName(dbName);
			
			if (fileName != null) {
				this.isEncrypted = true;
				if (this.dbName.equals(this.userDbName)) {
					this.properties = new CacheH2Properties(fileName);
				} else {
					// A per-user database keeps its own properties file, named with the lowercased
					// user name as a prefix, e.g. "u1_" + fileName.
					this.properties = new CacheH2Properties(userName.toLowerCase() + "_" + fileName);
				}
			}
			setCipherStr();
		}  
		
		dbLoadDriver();
		createConnectionPool();
	}


	  /** Reads the cipher from the properties; when none is stored yet a new one is chosen and saved. */
	  private void setCipherStr()
	  {
			this.cipherStr = this.properties.getCipherStr();
			if (this.cipherStr == null) {
				// With no stored cipher, getNewCipher(null) yields "AES".
				this.cipherStr = CacheH2Administration.getNewCipher(this.cipherStr);
				this.properties.setCipherStr(this.cipherStr);
			}
	  }

	  /**
	   * An encrypted database takes its password from the properties; otherwise the password is
	   * the dbName itself. Any previous pool is disposed first. Failures are only printed and cp
	   * is then null.
	   */
	  private void createConnectionPool() {
		  
			try{
				
				String pwdStr;
			  //get the connection parameters
			  if (this.isEncrypted)
			  {
				  pwdStr = this.properties.getPasswordString();
			  }
			  else
			  {
				  pwdStr = this.dbName;
			  }
			  
			  String urlStr = this.dbConnectPath;
			  // The cipher and extra parameters go only into the file URL. The in-memory URL is
			  // the bare path.
			  if (!isInMemory) {
				 urlStr += getParameterStr();
			  }

				closePool();
				this.cp = JdbcConnectionPool.create(urlStr, userName, pwdStr);
			} catch(Exception e) {
				StringOut.printException(e);
			}
	  }

	/**
	 * The flag is set before loading, so the driver is loaded at most once per instance and a
	 * failed load is not retried.
	 */
	private void dbLoadDriver() {
		if (!isDriverLoaded) {
			isDriverLoaded = true;
			CacheLoadDriver.loadDriver(DRIVER);
		}
	}

	protected Connection getInstance() {
		return  connect();
	}
	
	public String getDBName() {
		return dbName;
	}
  
 	protected Connection connect() {
		Connection conn;
		try {
			conn = cp.getConnection();
		} catch (SQLException e) {
			StringOut.printException(e);
			conn = null;
		}
		
        return conn;
 	} 
 	
 	protected void close() {
 		closeIsFinal();
 	}


	/**
	 * H2's SHUTDOWN closes the database for every connection. Returns true only if the command
	 * actually executed.
	 */
	private boolean shutDown()
	{
		boolean retval = false;
		StringOut.println(LogType.LogEvent.CACHE_DB.toString(), "Sending shutdown command " + dbName);

		try (Connection connection = getConnection();
		        PreparedStatement ps = connection != null ? connection.prepareStatement(SHUTDOWN_CMD) : null) {

			if (ps != null) {
				ps.execute();
				retval = true;
			}
		} catch (SQLException e) {
			StringOut.printException(e);
		}

		return retval;
	}


	/**
	 * Evaluated as (logins <= 4 && exactly one active pool connection) || in-memory. Re-encryption
	 * runs only after a successful shutdown, because the files must be closed. The pool is
	 * disposed in every case.
	 */
	private void closePool(Connection closeConnection)
	{
		try {
			//TODO I do not know why we are checking about more than 4 logins, but the "close" command will not change anything if there are multiple connections
			if ((CacheUtil.isMultipleLogins(closeConnection) <= 4) && (cp.getActiveConnections() == 1) || isInMemory) {
				boolean dbShutDown = shutDown();

				if (isChangeEncryption && dbShutDown) {
					changeCacheEncryption();
				}
			}

			closePool();
		} catch(NullPointerException npe) {
			StringOut.println("CUSTOM", "CACHE", "Received null pointer on trying to close the cache (CacheH2.closePool()).");
			closePool();
		}
	}

	/**
	 * Idempotent. Clearing cp makes later getConnection calls return null instead of using a
	 * disposed pool.
	 */
	private void closePool()
	{
		if (cp != null) {
			cp.dispose();
			cp = null;
		}
	}


	/**
	 * When no connection can be obtained, there is no password update, no shutdown and no pool
	 * disposal.
	 */
	private void closeIsFinal()
	{
		boolean propChanged;

		Connection closeConnection = getConnection();
		if (closeConnection != null) {
			propChanged = false;

			if (isEncrypted) {
				propChanged = closePropertyTasks(closeConnection);

				if (propChanged) {
					this.isChangeEncryption = true;
				}
			}

			closePool(closeConnection);
			try {
				closeConnection.close();
			} catch (SQLException e) {
				StringOut.printException(e);
			}
		}
	}

	
	private boolean closePropertyTasks(Connection closeConnection ) {
		//need to move these into the properties class...
		return updateTimesCacheClosed(closeConnection); 
	}
	
	/**
	 * The new password keeps the current password's length. The count is saved on every close,
	 * even when the change fails, so the next close tries again.
	 */
	private boolean updateTimesCacheClosed(Connection closeConnection) {
		boolean pwdChanged = false;
		int lastPwdChng = properties.getLastPwdChange();
		if (lastPwdChng > CACHE_CHANGE_PWD) {
			//change the password...
			String currentPwd = this.properties.getUserPwd();

			String newPwd = this.properties.getNewPwd(currentPwd.length());
			if (CacheH2Administration.setNewUserPwd(this.cp, closeConnection, this.userName, newPwd)) {
				this.properties.setUserPwd(newPwd);   //set it in property file instance
				lastPwdChng = 0;
				pwdChanged = true;
			}

		}
		this.properties.setLastPwdChng(lastPwdChng + 1);
		this.properties.updateFile();
		return pwdChanged;
	}	
	
	/**
	 * Needs dbLocal, so it works in file mode only. The files are re-encrypted with the other
	 * cipher (AES becomes XTEA and back) and a new boot password. The properties are saved only on
	 * success, so they keep matching the files.
	 */
	private void changeCacheEncryption() {	   
	    // only called for an encrypted DB after it has been shut down.
	    this.properties.updateProperties();
	    String currentPwd = this.properties.getBootPwd();
	    String newBootPwd = this.properties.getNewPwd(currentPwd.length());
	    String newCipher = CacheH2Administration.getNewCipher(this.cipherStr);
	    if (CacheH2Administration.setNewEncryptionPwd(this.dbLocal.toString(), this.userDbName, newCipher, currentPwd, newBootPwd)) {
	      this.properties.setBootPwd(newBootPwd);
	      this.properties.setCipherStr(newCipher);
	      this.properties.updateFile();
	    }
	}
	
	
	/**
	 * A successful connection clears the retry state, so later failures start counting from zero.
	 */
	private void connectionCompleted() {
		if (this.poolRecreateTries > 0) {
			this.poolRecreateTries = 0;
		}
		if (this.isPoolRecreateTried) {
			this.isPoolRecreateTried = false;
		}
	}
	

	protected Connection getConnection() {
		Connection retval = null;

		String msg = "CahceH2.getConnection()";
		
		try {
			if (this.cp != null) {
				retval = this.cp.getConnection();
				connectionCompleted();
			} 
		} catch (SQLException se) {
			// These codes trigger reCreateCache, which deletes the files of an encrypted cache.
			if ((se.getErrorCode() == 90049 && "90049".equals(se.getSQLState())) || (se.getErrorCode() == 50000 && "HY000".equals(se.getSQLState())) ) {
				if (this.poolRecreateTries > 10) {
					StringOut.println(LogType.LogEvent.CACHE_DB.toString(), "Have tried to recreate the cache for " + this.dbName + " " + this.poolRecreateTries + " times.");
				} else {
					retval = reCreateCache();
				}

			} else if (se.getErrorCode() == 90067 && "90067".equals(se.getSQLState())) {
				// Gives up and returns null only after a pool rebuild was tried and more than 10
				// cache rebuilds have been counted.
				if (this.isPoolRecreateTried && this.poolRecreateTries > 10) {
					StringOut.println("Have tried to recreate the pool for "+ this.dbName + " " + this.poolRecreateTries + " close client and reOpen.");

				} else {
					retval = reCreatePool();
				}

			} else if (se.getErrorCode() == 90020 && "90020".equals(se.getSQLState())) {
				StringOut.println(LogType.LogEvent.CACHE_DB.toString(), "CacheH2.getConnection is returning null pointer...stopping login until fixed...");

			} else if (se.getErrorCode() == 8001 && "08001".equals(se.getSQLState())) {
				StringOut.println(LogType.LogEvent.CACHE_DB.toString(), "CacheH2.getConnection is returning 'Login timeout'.");

			} else {
				CacheUtil.printSQLException(se, msg);
			}			


		} catch (IllegalStateException ise) {
			StringOut.println(LogType.LogEvent.CACHE_DB.toString(), "CacheH2.getConnection is returning 'Connection pool has been disposed'.");
		}

		return retval;
	}
	
	/**
	 * The first failure rebuilds the pool only. A repeat goes to reCreateCache, whose try counter
	 * is what stops the recursion through getConnection.
	 */
	private Connection reCreatePool() {
		
		//take the current pool and close and create it again.
		closePool();

		if (!this.isPoolRecreateTried) {
			StringOut.println(LogType.LogEvent.CACHE_DB.toString(), "Connection is broken: Connection refused: " + this.userDbName + ". Recreating Pool...");

			initCache(); 
			isPoolRecreateTried = true;
			return getConnection(); 
		}

		StringOut.println(LogType.LogEvent.CACHE_DB.toString(), "Connection is broken: Connection refused: " + this.userDbName + ".");
		return reCreateCache();
	}


	/**
	 * An encrypted cache is deleted and its cached data is lost. An unencrypted one is only
	 * re-initialised. Both paths count one try.
	 */
	private Connection reCreateCache() {

		if (this.isEncrypted) {
			StringOut.println(LogType.LogEvent.CACHE_DB.toString(), "Cache is corrupt for " + this.userDbName + ". Deleting and re-creating");
			deleteCache();
			initCache();
		}
		
		else {  //Normal connection; possible file select problem
			initCache();
		}
		
		this.poolRecreateTries = this.poolRecreateTries + 1;
		return getConnection();
	}
		
	
	private void deleteCache()
	{ 
		File[] fileList = dbLocal.listFiles((dir, filename) -> filename.startsWith(userDbName + "."));
		
		for (File file : fileList) {
			try {
				if (file.delete()) {
					StringOut.println(LogType.LogEvent.CACHE_DB.toString(), "Cache " + file.getName() + " has been deleted.");
				} 
			} catch (Exception e) {
				StringOut.printException(e);
			}
		}
	}

	private String getParameterStr() {
		// The cipher comes before the other parameters, e.g. ";CIPHER=AES" followed by
		// dbParameters.
		return isEncrypted ? ";CIPHER=" + cipherStr + dbParameters : dbParameters;
	}
}
