package com.rentazo.cache;

import com.rentazo.cache.connection.CacheConn;
import com.rentazo.cache.table.manager.CacheUtil;

import java.sql.Connection;
import java.util.Date;

/**
 * One manager owns one CacheConn for a single dbName.
 */
public class CacheManager {
	
	//	Cache Manager is a class that given a dbName Name will create 
	//  the Connection Pool.  This will include creating tables 
	//	and/or loading java drivers for the database.  If the database 
	//	is using encryption, it is also the responsibility of this class 
	//	to handle encypting the database.

	//	This manager is only to create the cache but also to manage the 
	//	cache. Such tasks as creating tables will be performed by the
	//	manager not client application.
	
	private CacheConn	connPool;
	private String		dbName = null;
	private String		userName = null;
	private boolean 	isInMemory = false;
	
	/**
	 * Unlike the three-argument constructor, this one keeps the CacheConn even when its cache
	 * failed to open.
	 */
	public CacheManager(String dbName) {
		this.dbName = dbName;
		connPool = new CacheConn(dbName);
	}

	public CacheManager(String dbName, String userName, boolean isInMemory) {
		this.dbName = dbName;
		this.userName = userName;
		this.isInMemory = isInMemory;
		createConnPool();
	}

	/**
	 * A CacheConn whose cache could not connect is dropped. Callers must check isConnPoolNull
	 * first, since getConnection, getNewConn and verify dereference connPool.
	 */
	private void createConnPool() {
		connPool = new CacheConn(dbName, userName, isInMemory);

		if (connPool.isCacheNull()) {
			connPool = null;
		}

	}

	public boolean isConnPoolNull() {
		return connPool == null;
	}

	public Connection getConnection() {
		return connPool.getConnection();
	}
	
	/**
	 * Rebuilds the H2 pool through initCache before taking a connection.
	 */
	public Connection getNewConn() {
		connPool.resetCacheConn();
		return connPool.getConnection();
	}

	public void closeConnection() {
		if (connPool != null) {
			connPool.close();
		}
	}
	
	public Date getNewUTCDate()
	{
		return CacheUtil.getCurrentDateUTC();
	}

	public boolean verify(Connection conn) {
		return connPool.connectionExist(conn);
	}
	
	public boolean isInMemory() {
		return isInMemory;
	}


}
