/*
 * Holds one user, domain and auth server triple parsed from a comma-separated line; a missing
 * third field falls back to DFLT_SRV, while a missing user or domain stays null.
 */
package com.rentazo.settingsdata.layoutreader;

import com.rentazo.microservice.db.AuthServer;
import com.rentazo.settingsdata.api.SettingsDataContainer;

import java.util.regex.Pattern;

public class LR_UserDomain{

	public final static String DFLT_SRV = AuthServer.getProdServerString();

	private final String user;
	private final String domain;
	private final String authServer;

	public LR_UserDomain(String parseStr) {
		// Example: "u1,d1" gives length 2, so authServer becomes DFLT_SRV; "u1,d1," does the same,
		// because split drops trailing empty strings.
		String[] strA = parseStr.split(Pattern.quote(","));  // Like:  zuser1,zdomain1,dev-authsql or  zuser1,zdomain1,live-authsql
		int len = strA.length, ii=0;
		user = len > ii ? strA[ii].trim() : null;
		domain = len > ++ii ? strA[ii].trim() : null;
		authServer = len > ++ii ? strA[ii].trim() : DFLT_SRV;
		ii++;
	}

	public LR_UserDomain(SettingsDataContainer sdc){
		// The string form of getUses2017Tables becomes the auth server field.
		this(sdc.getUser()+","+sdc.getDomain()+","+sdc.getUses2017Tables());
	}

	public String getUser() {
		return user;
	}

	public String getDomain() {
		return domain;
	}

	public String getAuthServer() {
		return authServer;
	}

	@Override
	public String toString() {
		return user + "/" + domain + "/" + authServer;
	}

	public static void main(String[] args) {
		// Prints one sample parse for a manual check.
		LR_UserDomain ud = new LR_UserDomain("zuser,zdomain,dev-authsql");
		System.out.println("user="+ud.getUser()+", domain="+ud.getDomain()+", ud.getAuthServer()="+ud.getAuthServer());
	}
}
