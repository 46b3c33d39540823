package com.rentazo.fa.data;

import com.rentazo.fa.data.crypt.CryptStore;

/**
 * Simple class that contains a user and a domain. Mostly used for comparing
 * users in case the domain changes which could mean that the user is actually a
 * different user.
 */
public class UserAndDomain {
	private final CryptStore user;
	private final String domain;

	/**
	 * Constructs an object with the given user and domain
	 * @param user
	 * @param domain
	 */
	public UserAndDomain(CryptStore user, String domain) {
		// Holds its own CryptStore, so destroy() here acts on this object's store rather than the
		// one passed in.
		this.user = new CryptStore(user.getString());
		this.domain = domain;
	}

	/**
	 * Constructs an object with the user and domain set to the values in the DataSource
	 * @param dataSource
	 */
	public UserAndDomain(DataSource dataSource) {
		this.user = new CryptStore(dataSource.getUserID());
		this.domain = dataSource.getDomain();
	}

	/**
	 * @return the user
	 */
	public String getUser() {
		return user.getString();
	}

	/**
	 * @return the domain
	 */
	public String getDomain() {
		return domain;
	}

	@Override
	public boolean equals(Object inObject) {
		boolean isEqual = false;

		if (inObject instanceof UserAndDomain) {
			// Both user and domain compare ignoring case, so "USER" in "DOM" equals "user" in
			// "dom"; any other type is never equal.
			isEqual = user.getString().equalsIgnoreCase(((UserAndDomain) inObject).user.getString()) && domain.equalsIgnoreCase(((UserAndDomain) inObject).domain);
		}

		return isEqual;
	}

	@Override
	public int hashCode() {
		// Only the user is used for the hash
		return caseInsensitiveHash(user.getString());
	}

	private static int caseInsensitiveHash(String value) {
		int hash = 0;
		for (int i = 0; i < value.length(); i++) {
			hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(value.charAt(i)));
		}
		return hash;
	}

	/**
	 * Destroys the sensitive data (user name) from memory
	 */
	public void destroy() {
		user.destroy();
	}
}
