/*
 * Owns one H2-backed cache for a database name, plus one connection taken from it at construction
 * that stays open until close. Each constructor builds the CacheH2, takes that connection and then
 * checks the tables. If no connection could be had, the cache reference is dropped, which
 * isCacheNull reports to the owner. After that, callers take fresh pool connections through
 * getConnection, can probe one with a trivial query, and must call close, which closes the held
 * connection before the cache itself.
 */
package com.rentazo.cache.connection;

import com.rentazo.cache.table.manager.Administration;
import com.rentazo.cache.table.manager.CacheUtil;
import com.rentazo.util.StringOut;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class CacheConn {

	// Cache Conn is a class that will create a Conn or ClassConn in our case
	// an H2 Connection Pool.  This will include creating tables and/or loading
	//	java drivers for the database.  If the database is using encryption, it is
	//	also the responsibility of this class to handle encypting the database.

	private CacheH2 cache;
	/**
	 * Used for the login count and table check; resetCacheConn rebuilds the pool but does not
	 * replace this connection.
	 */
	private Connection cacheConnection = null;

	public CacheConn() {
		cache = new CacheH2();
		cacheConnection = getConnection();
		initDB();
	}
	
	public CacheConn(String dbName) {
		cache = new CacheH2(dbName);
		cacheConnection = getConnection();
		initDB();
	}
	
	public CacheConn(String dbName, String userName, boolean isInMemory) {
		cache = new CacheH2(dbName, userName, isInMemory);
		cacheConnection = getConnection();
		initDB();
	}
	
	/**
	 * Rebuilds the connect path, parameters and pool inside the cache, so connections taken
	 * afterwards come from the new pool.
	 */
	public void resetCacheConn() {
		cache.initCache();
	}
	
	private void initDB() {
		verifyTables();
	}
	
	private void verifyTables() {
		long startMillis = System.currentTimeMillis();
    	String dbName = cache.getDBName();
		
		// A null connection means the pool gave none; nulling the cache lets the owner see the
		// failure through isCacheNull.
		if (cacheConnection == null) {
			cache = null; 
		} else if (CacheUtil.isMultipleLogins(cacheConnection) > 1) {
			//TODO  Not currently handling multiple user cache
			StringOut.println("CACHE_DB", "Not verifying tables as there are already multiple connections to " + dbName);
		} else { 
			StringOut.println("CACHE_DB", "verifying tables in " + dbName);
			Administration.verifyTables(cacheConnection, dbName);
		}
		
		StringOut.println("CACHE_DB", "milliseconds to verify table(s) in " 
				+ dbName + " = " + ( System.currentTimeMillis() - startMillis));
	}
	
	
	public boolean isCacheNull() {
		return cache == null;
	}

	public Connection getConnection() {
		return cache.getConnection();
	}

	public void close() {
		closeCacheConn();
		if (cache != null) {
			cache.close();
		}
	}
	
	private void closeCacheConn() {
		try {
			if (cacheConnection != null) {
				cacheConnection.close();
			}
		} catch (IllegalStateException ise) {
			if (ise.getMessage().contains("Connection pool has been disposed")) {
				StringOut.println("Connection pool has already been disposed");
			}
		}
		catch (Exception e) {
			StringOut.printException(e);
		}
	}	
	
	private boolean verifyConnection(SQLException se) {
		boolean retval = false;
    	String dbName = cache.getDBName();

		// SQLState 42X05 is counted as a live connection, so connectionExist returns true; every
		// other case only logs and yields false.
		if ("42X05".equals(se.getSQLState())) {
			retval = true;

		} else if ((se.getErrorCode() == 40000 && "08003".equals(se.getSQLState())) ||
				(se.getErrorCode() == 90067 && "90067".equals(se.getSQLState())) ) {
			StringOut.println("CACHE_DB", "No current cache connection for " + dbName);

		} else if (se.getErrorCode() == 90121 && "90121".equals(se.getSQLState())) {
			StringOut.println("CACHE_DB", "Database is already closed for " + dbName);
		
		} else {
			CacheUtil.printSQLException(se, "Verify Connection fail for " + dbName);
		}
		
		return retval;
	}
	
	public boolean connectionExist(Connection conn) {
		boolean exist = false;
		
		if (conn == null) {
			return exist;
		}

		// Any row returned proves the connection works; an SQLException is judged by
		// verifyConnection instead.
		try (PreparedStatement stmt = conn.prepareStatement("SELECT 1 FROM DUAL")) {
			ResultSet resultSet = stmt.executeQuery();
			if (resultSet.next()) {
				exist = true;
			}
			
		} catch (SQLException se) {
			exist = verifyConnection(se);
		}

		return exist;
	}
	
}
