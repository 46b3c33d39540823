/*
 * Holds the key of a cached setting (auth server, domain, user, setting type, property name and
 * version) plus an update time and a status that defaults to "ACTIVE". Every constructor stores
 * its values through the setters, so auth server, domain and user are kept lower-cased. matches
 * compares only the six key fields and ignores the update time and status; its six-argument form
 * builds a temporary header so that its arguments are lower-cased the same way first.
 */
package com.rentazo.settingsdata.cache;

public class SettingsCacheHeader
{
	private String authServer;
	private String domainName;
	private String userName;
	private String propertyName;
	/**
	 * Kept as "ACTIVE" by any constructor that takes no status argument.
	 */
	private String status = "ACTIVE";
	private int settingType;
	/**
	 * Stays 0 when a constructor without dateUpdate is used.
	 */
	private long updateLong;;
	/**
	 * Stays 0 when the five-argument constructor is used, so that header matches only a lookup
	 * with version 0.
	 */
	private long version = 0;

	/**
	 * Leaves the string fields null until the setters are called; matches on such a header throws
	 * NullPointerException because it calls equals on this object's fields.
	 */
	public SettingsCacheHeader()
	{

	}

	public SettingsCacheHeader(final String authServer, final String domainName,
			final String userName, final int settingType, final String propertyName,
			final long dateUpdate, final long version, final String status)
	{
		setAuthServer(authServer);
		setDomainName(domainName);
		setUserName(userName);
		setSettingType(settingType);
		setPropertyName(propertyName);
		setUpdateLong(dateUpdate);
		setVersion(version);
		setStatus(status);
	}

	public SettingsCacheHeader(final String authServer, final String domainName,
			final String userName, final int settingType, final String propertyName,
			final long dateUpdate, final long version)
	{
		setAuthServer(authServer);
		setDomainName(domainName);
		setUserName(userName);
		setSettingType(settingType);
		setPropertyName(propertyName);
		setUpdateLong(dateUpdate);
		setVersion(version);
	}

	public SettingsCacheHeader(final String authServer, final String domainName,
			final String userName, final int settingType, final String propertyName,
			final long version, final String status)
	{
		setAuthServer(authServer);
		setDomainName(domainName);
		setUserName(userName);
		setSettingType(settingType);
		setPropertyName(propertyName);
		setVersion(version);
		setStatus(status);
	}

	public SettingsCacheHeader(final String authServer, final String domainName,
			final String userName, final int settingType, final String propertyName,
			final long version)
	{
		setAuthServer(authServer);
		setDomainName(domainName);
		setUserName(userName);
		setSettingType(settingType);
		setPropertyName(propertyName);
		setVersion(version);
	}

	public SettingsCacheHeader(final String authServer, final String domainName,
			final String userName, final int settingType, final String propertyName)
	{
		setAuthServer(authServer);
		setDomainName(domainName);
		setUserName(userName);
		setSettingType(settingType);
		setPropertyName(propertyName);

	}

	/**
	 * @return the authServer
	 */
	public String getAuthServer()
	{
		return authServer;
	}

	/**
	 * @param authServer
	 *            the Auth server to set
	 */
	public void setAuthServer(final String authServer)
	{
		// Lower-cases with the default locale, so "Auth.Example" is stored as "auth.example"; a
		// null argument throws NullPointerException here, and the same holds for the domain and
		// user setters.
		this.authServer = authServer.toLowerCase();
	}

	/**
	 * @return the domainName
	 */
	public String getDomainName()
	{
		return domainName;
	}

	/**
	 * @param domainName
	 *            the domainName to set
	 */
	public void setDomainName(final String domainName)
	{
		this.domainName = domainName.toLowerCase();
	}

	/**
	 * @param userName
	 *            the userName to set
	 */
	public void setUserName(final String userName)
	{
		this.userName = userName.toLowerCase();
	}

	/**
	 * @return the userName
	 */
	public String getUserName()
	{
		return userName;
	}

	/**
	 * @return the settingType
	 */
	public int getSettingType()
	{
		return settingType;
	}

	/**
	 * @param settingType
	 *            the settingType to set
	 */
	public void setSettingType(final int settingType)
	{
		this.settingType = settingType;
	}

	/**
	 * @return the propertyName
	 */
	public String getPropertyName()
	{
		return propertyName;
	}

	/**
	 * @param propertyName
	 *            the propertyName to set
	 */
	public void setPropertyName(final String propertyName)
	{
		// Unlike the three name setters above, this stores the value unchanged, so matches treats
		// "Color" and "color" as different properties.
		this.propertyName = propertyName;
	}

	/**
	 * @return the updateLong
	 */
	public long getUpdateLong()
	{
		return updateLong;
	}

	/**
	 * @param updateLong
	 *            the updateLong to set
	 */
	public void setUpdateLong(final long updateLong)
	{
		this.updateLong = updateLong;
	}

	public void setVersion(final long version)
	{
		this.version = version;
	}

	public long getVersion()
	{
		return version;
	}

	public String getStatus()
	{
		return status;
	}

	public void setStatus(final String status)
	{
		this.status = status;
	}

	/**
	 * For example, matches("AUTH", "Dom", "Bob", 2, "p", 1) against a header built with "auth",
	 * "dom", "bob", 2, "p", 1 returns true, because the temporary header lower-cases its arguments
	 * first.
	 */
	public boolean matches(final String authServer, final String domainName, final String userName,
			final int settingType, final String propertyName, final long version)
	{
		final SettingsCacheHeader other = new SettingsCacheHeader(authServer, domainName, userName,
				settingType, propertyName, version);
		return matches(other);
	}

	/**
	 * Checks the fields in order and returns false at the first difference; the update time and
	 * status never affect the result. A null other throws NullPointerException.
	 */
	public boolean matches(final SettingsCacheHeader other)
	{
		if (!this.authServer.equals(other.getAuthServer()))
		{
			return false;
		}
		if (!this.domainName.equals(other.getDomainName()))
		{
			return false;
		}
		if (!this.userName.equals(other.getUserName()))
		{
			return false;
		}
		if (settingType != other.getSettingType())
		{
			return false;
		}
		if (!this.propertyName.equals(other.getPropertyName()))
		{
			return false;
		}
		if (this.version != other.getVersion())
		{
			return false;
		}
		return true;
	}

	@Override
	public String toString()
	{
		// The output leaves out status, so two headers that differ only in status print the same
		// text.
		return "authServer=" + authServer + ", domainName=" + domainName
				+ ", userName=" + userName + ", propertyName=" + propertyName + ", settingType="
				+ settingType + ", updateLong=" + updateLong + ", version = " + version;
	}

}
