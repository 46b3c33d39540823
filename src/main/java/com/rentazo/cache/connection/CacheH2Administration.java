/*
 * Static helpers the H2 cache uses when it closes: one changes the login password through an open
 * connection, one re-encrypts the database files with a new file password, and one picks the next
 * cipher name. The two change methods report success as a boolean and only log failures, so the
 * caller keeps its stored secrets unless true comes back.
 */
package com.rentazo.cache.connection;

import com.rentazo.cache.table.manager.CacheUtil;
import com.rentazo.fa.data.log.NStringOutDelegate;
import com.rentazo.log.cache.LogType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.h2.jdbcx.JdbcConnectionPool;
import org.h2.tools.ChangeFileEncryption;

final class CacheH2Administration {
	   								    
		  
		  private CacheH2Administration() {
			  throw new AssertionError();
		  }
		  
		  protected static boolean setNewUserPwd(JdbcConnectionPool cp, Connection closeConnection, String user, String newPwd) {
		    PreparedStatement preparedStatement = null;
		    boolean retval = false;

		    // The password changes only when the pool has at most one active connection, the one
		    // passed in; otherwise the method logs and returns false.
		    int no = cp.getActiveConnections();
		    if (no <= 1) {  //Are there multiple logins open?
		      try {
		        // The user name is written into the SQL text, while the new password is bound as
		        // the parameter.
		        String alterStr = "alter user " + user + " set password ?";
		        preparedStatement = closeConnection.prepareStatement(alterStr);
		        preparedStatement.setString(1, newPwd);
		        preparedStatement.execute();
		        retval = true;
		        NStringOutDelegate.NStringOut.println(LogType.LogEvent.CACHE_DB, "Cache has had user password changed.");
		      } catch (SQLException se) {
		        NStringOutDelegate.NStringOut.println(LogType.LogEvent.CACHE_DB, user + " did not have H2 Cache pwd change, keeping old pwd.");
		        CacheUtil.printSQLException(se, "CacheH2Administration.setNewUserPwd");
		      } finally {
		        try {
		          if (preparedStatement != null) {
		            preparedStatement.close();
		          }
		        } catch (SQLException e) {
		        	NStringOutDelegate.NStringOut.printException(e);
		        }
		      }
		    } else {
		      NStringOutDelegate.NStringOut.println(LogType.LogEvent.CACHE_DB, "Multiple logins cache pwd will not be changed, " + "keeping old pwd.");
		    }

		    return retval;
		  }
		  				 
	      protected static boolean setNewEncryptionPwd(String path, String dbName, String cipher, String oldPwd, String newPwd)
		  {
		    boolean retval = false;
			  
		    try {
		    	long startMillis = System.currentTimeMillis();

			    // This rewrites the files on disk, so it works only while the database is closed;
			    // H2 reports an open database with error 90133, which is logged below as keeping
			    // the current settings.
			    ChangeFileEncryption.execute(path, dbName, cipher, oldPwd.toCharArray(), newPwd.toCharArray(), false);
			    retval = true;
		        NStringOutDelegate.NStringOut.println(LogType.LogEvent.CACHE_DB, "Cache encryption has been changed for " + dbName + " in " + (System.currentTimeMillis()-startMillis) + " milliseconds.");
			} catch (SQLException se) {
				if (se.getErrorCode() == 90133 && "90133".equals(se.getSQLState())) {
					NStringOutDelegate.NStringOut.println(LogType.LogEvent.CACHE_DB, "Cannot change the encryption settings when the database is already open; keeping current encryption settings");
				} else {
					CacheUtil.printSQLException(se, "CacheH2Administration.setNewEncryptionPwd");
				}
			}
		    
		    return retval;
	  }

		  

	      protected static String getNewCipher(String cipherStr) {
	    	  String retval = "XTEA";
	      
			  // if a cipher already exists, return the other one; with no cipher, AES is used.
			  	if (cipherStr == null || cipherStr.equals(retval)) {
			  		retval = "AES";
			  	}
			  
	    		return retval;
	      }
	}
