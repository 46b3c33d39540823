/*
 * Captures the master user's account and connection details at construction and renders them as
 * text or JSON for log records. The account fields are fixed once set. If no master user exists,
 * they fall back to "Not Logged In", except env and authPort, which are left null. The OE login,
 * IP and port are mutable fields filled by setOELogin, so that call should come before getOeIP,
 * getOePort or the logged-in branches of toString and getJSONObj, which read them. getJSONObj also
 * rewrites the stored OE login as a side effect.
 */
package com.rentazo.util.logs.cache;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.helpers.OEEnvironment;
import com.rentazo.util.Util;

import org.json.JSONObject;

public class LogDetailsUser
{
    /**
     * Placeholder used for the string fields when no master user exists, and by setOELogin for the
     * OE fields when there is no OE logon.
     */
    private final String DEFAULT = "Not Logged In";

    private final String domain;

    private final String mdLogin;

    private final String primaryConnection;

    private final String homeCompany;

    private final OEEnvironment env;

    private final String authIP;

    private final String authPort;

    private final String rentazoVersion;
    
    private String oeLogin;
    
    private String oeIP;
    
    /**
     * Stays 0 until setOELogin runs; setOELogin stores -1 when there is no OE logon.
     */
    private int oePort;
    

    public String getOeIP()
    {
        return oeIP;
    }


    /**
     * Returns the port as text, e.g. "-1" after setOELogin has found no logon.
     */
    public String getOePort()
    {
        return Integer.toString(oePort);
    }


    public LogDetailsUser()
    {
        // do the non-OE ones first
        DataSource userData = UserData.getMasterUser();
        // Every final field is assigned on both branches, as Java requires. env is resolved before
        // the authentication IP and port, because those lookups take it.
        if(userData != null)
        {
            domain = userData.getDomain();
            mdLogin = userData.getUserID();
            primaryConnection = userData.getSeverConnectionInfo();
            // The home company is stored as its toString text.
            homeCompany = userData.getHomeCompany().toString();
            env = UserData.getPreferredOEEnviroment();
            authIP = UserData.getAuthenticationIP(env);
            authPort = String.valueOf(UserData.getAuthenticationPort(env));
            rentazoVersion = Util.getBaseVersionStringWithUnderscores();
        }
        else
        {
            domain = DEFAULT;
            mdLogin = DEFAULT;
            primaryConnection = DEFAULT;
            homeCompany = DEFAULT;
            env = null;
            authIP = DEFAULT;
            authPort = null;
            rentazoVersion = DEFAULT;
        }
    }
    
    public String getDomain()
    {
        return domain;
    }

    
    public String getMdLogin()
    {
        return mdLogin;
    }

    
    public String getPrimaryConnection()
    {
        return primaryConnection;
    }

    
    public String getHomeCompany()
    {
        return homeCompany;
    }

    
    public OEEnvironment getEnv()
    {
        return env;
    }

    
    public String getAuthIP()
    {
        return authIP;
    }

    
    public String getAuthPort()
    {
        return authPort;
    }

   
    @Override
    public String toString()
    {
        StringBuilder retval = new StringBuilder();
        retval.append("DOMAIN").append("=").append(domain).append(", ");
        retval.append("MD_LOGIN").append("=").append(mdLogin).append(", ");
        retval.append("PRIMARY_CONN").append("=").append(primaryConnection).append(", ");
        retval.append("HOME_COMPANY").append("=").append(homeCompany).append(", ");
        retval.append("AUTH_ID").append("=").append(authIP).append(", ");
        // A null authPort prints as "null" through String.valueOf.
        retval.append("AUTH_PORT").append("=").append(String.valueOf(authPort)).append(", ");
        retval.append("VERSION").append("=").append(rentazoVersion).append(", ");
        // The OE logon is checked again on each call, so this part reflects the current login
        // rather than the state at construction. The OE system name is also fetched live, while IP
        // and port come from the fields last set by setOELogin.
        Object oeLogin = getMasterOELogon();
        if(oeLogin == null)
        {
            retval.append("OE_LOGIN").append("=").append(String.valueOf("")).append(", " );
            retval.append("OE_IP").append("=").append("").append(", " );
            retval.append("OE_PORT").append("=").append(String.valueOf("")).append(", " );
        }
        else
        {
            retval.append("OE_LOGIN").append("=").append(String.valueOf(UserData.getMasterUser().getOESystemName())).append(", " );
            retval.append("OE_IP").append("=").append(getOeIP()).append(", " );
            retval.append("OE_PORT").append("=").append(String.valueOf(getOePort())).append(", " );
        }
        return retval.toString();
    }
    
    /**
     * Builds a JSON object with the user details and the OE login state.
     * @return
     */
    public JSONObject getJSONObj()
    {
        JSONObject obj = new JSONObject();
        obj.put("DOMAIN", domain);
        obj.put("MD_LOGIN",mdLogin);
        obj.put("PRIMARY_CONN",primaryConnection);
        obj.put("HOME_COMPANY",homeCompany);
        obj.put("AUTH_ID",authIP);
        obj.put("AUTH_PORT",authPort);
        obj.put("VERSION",rentazoVersion);
        Object oeLogin = getMasterOELogon();
        if(oeLogin == null)
        {
            obj.put("OE_LOGIN", "");
            obj.put("OE_IP","");
            obj.put("OE_PORT","");
            // With no OE logon, the stored login becomes an empty string, whereas setOELogin
            // stores the DEFAULT placeholder in the same case.
            this.oeLogin = "";
        }
        else
        {
            this.oeLogin = UserData.getMasterUser().getOESystemName();
            obj.put("OE_LOGIN", this.oeLogin);
            obj.put("OE_IP",getOeIP());
            obj.put("OE_PORT",getOePort());
        }
        return obj;
    }
    
    public String getVersion()
    {
        return rentazoVersion;
    }

    public String getOELogin()
    {
        return oeLogin;
    }
    
    /** The master user's OE logon, or null when no master user is logged in. */
    private static Object getMasterOELogon()
    {
        DataSource userData = UserData.getMasterUser();
        return userData == null ? null : userData.getOELogon();
    }
    
    public void setOELogin()
    {
        Object oeLogin = getMasterOELogon();
        if(oeLogin == null)
        {
            this.oeLogin = DEFAULT;
            this.oePort = -1;
            this.oeIP = DEFAULT;
        }
        else
        {
            this.oeLogin = UserData.getMasterUser().getOESystemName();
            // Port and IP are looked up with the environment captured at construction, which is
            // null if no master user existed at that time.
            this.oePort =UserData.getOEAuthenticationPort(env);
            this.oeIP = UserData.getOEAuthenticationIP(env);
        }
    }

}
