package com.rentazo.fa.data.tm.debug;

import com.google.common.base.MoreObjects;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.rentazo.fa.data.crypt.CryptStore;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Base for connection credentials. A login is "empty" when it lacks a username or address or has
 * port 0, and then orDefaultTo replaces it.
 */
public abstract class Login {

	public static final String LOCALHOST = "127.0.0.1";
	public static final Integer DEFAULT_OE_PORT =  9798;
	public static final Integer DEFAULT_MKT_PORT =  5600;


	//this can never be null
	final CryptStore username;
	final CryptStore password;
	final String address;
	final Integer port;


	public static enum LoginKey {

		USERNAME
		, PASSWORD
		, ADDRESS
		, PORT
		, DOMAIN;

		/**
		 * The lookup uses exact, case-sensitive enum names; an unknown name returns null, so
		 * callers upper-case first.
		 */
		private static final Map<String, LoginKey> keyNames;
		static {
			keyNames = createKeyNames();
		}
		private static Map<String, LoginKey> createKeyNames() {
			final ImmutableMap.Builder<String, Login.LoginKey> builder = ImmutableMap.builder();
			for (Login.LoginKey loginKey : Login.LoginKey.values()) {
				builder.put(loginKey.name(), loginKey);
			}
			return builder.build();
		}

		public static LoginKey getLoginKey(final String loginKeyName) {
			return keyNames.get(loginKeyName);
		}
	}

	public abstract void login();



	/**
	 * A missing or blank username is replaced by "nobody", and that default is written back into
	 * the builder, so later builds from the same builder keep it.
	 */
	Login(final LoginBuilder<?> builder) {
		if (builder.username == null || builder.username.getString().isEmpty()) {
			builder.username = new CryptStore("nobody");
		}
		this.username = builder.username;
		if (builder.password == null || builder.password.getString().isEmpty()) {
			// A blank password falls back to the username. Fresh CryptStore copies are made so
			// this login does not share them with the builder.
			this.password = new CryptStore(builder.username.getString());
		} else {
			this.password = new CryptStore(builder.password.getString());
		}
		this.address = builder.address;
		this.port = builder.port;
	}


	public String getUsername() {
		return this.username.getString();
	}

	public String getPassword() {
		return this.password.getString();
	}

	public String getAddress() {
		return this.address;
	}

	public Integer getPort() {
		return this.port;
	}

	public String get(final LoginKey loginKey) {
		return getKeyValues().get(loginKey);
	}

	/**
	 * A null port does not count as empty; only a port of exactly 0 does.
	 */
	public boolean isEmpty() {
		return Strings.isNullOrEmpty(this.username.getString())
				|| Strings.isNullOrEmpty(this.address)
				|| Objects.equals(Integer.valueOf(0), this.port);
	}


	/**
	 * if this Login is empty or points at localhost, then return defaultLogin.
	 *
	 * @param defaultLogin - the default to return if this one is empty
	 */
	public Login orDefaultTo(final Login defaultLogin) {
		// A localhost address is treated like an empty login and also yields the default.
		if (this.isEmpty() || LOCALHOST.equals(this.address)) {
			return defaultLogin;
		}
		return this;
	}


	/**
	 * returns an enum map view of this login
	 */
	EnumMap<LoginKey, String> getKeyValues() {
		final EnumMap<LoginKey, String> keyValues = Maps.newEnumMap(LoginKey.class);

		keyValues.put(LoginKey.USERNAME, this.username.getString());

		final String passwordValue = Strings.isNullOrEmpty(this.password.getString()) ? this.username.getString() : this.password.getString();
		keyValues.put(LoginKey.PASSWORD, passwordValue);


		keyValues.put(LoginKey.ADDRESS, this.address);
		keyValues.put(LoginKey.PORT, getPortString(this.port));

		return keyValues;
	}

	/**
	 *
	 * @return map that contains a snapshot of this.
	 */
	public ImmutableMap<LoginKey, String> toMap() {
		return ImmutableMap.copyOf(getKeyValues());
	}




	@Override
	public String toString() {
		final MoreObjects.ToStringHelper stringHelper = MoreObjects.toStringHelper(getClass())
				.add("username", this.username.getString())
				.add("password", this.password.toString())
				.add("address", this.address)
				.add("port", this.port);
		return stringHelper.toString();
	}


	/**
	 * Generics are needed to make it so sub classes can return result of builder methods and remain chainable .
	 * aka, if this is a normal builder, like
	 *
	 * 	public class LoginBuilder{
	 *
	 * 		public LoginBuilder set(key,value){
	 * 			//do some stuff
	 * 			return this;
	 *
	 * 		}
	 *    }
	 *
	 *    and we try to do this:
	 *
	 * 	MarketLoginBuilder loginBuilder = new MarketLoginBuilder;
	 * 	loginBuilder.set(key, value).domain(value);
	 *
	 * 	then at compile time, $loginBuilder.set(key, value)$ will return a LoginBuilder and that LoginBuilder does not
	 * 	know about the domain method.
	 *
	 * 	If we do this instead:
	 *
	 * 	 public abstract class LoginBuilder{
	 *
	 * 	 	abstract T extends LoginBuilder self();
	 *
	 * 		public LoginBuilder set(key,value){
	 * 			//do some stuff
	 * 			return self();
	 *
	 * 		}
	 *    }
	 *
	 *    and force all subclasses of LoginBuilder to implelement self()
	 *
	 * 	 * 	public class MarketLoginBuilder extends LoginBuilder<MarketLoginBuilder>{
	 *
	 * 	 * 		MarketLoginBuilder self(){ return this;

	 *
	 * 	 * 	}
	 * 	 *
	 *
	 * then we can do this:
	 *
	 * 	MarketLoginBuilder loginBuilder = new MarketLoginBuilder;
	 * 	loginBuilder.set(key, value).domain(value);
	 *
	 * then at the call to $loginBuilder.set(key, value)$ should return self, aka "this", which should be a MarketLoginBuilder, which makes the rest of the call chaining work.
	 */
	public abstract static class LoginBuilder<T extends LoginBuilder<T>>
	{

		CryptStore username;
		CryptStore password;

		/**
		 * Builder defaults are localhost and the market port, so a login built without an address
		 * is replaced by the default in orDefaultTo.
		 */
		String address = LOCALHOST;
		Integer port = DEFAULT_MKT_PORT;

		abstract T self();


		public T username(final CryptStore aUsername){
			// The argument must not be null, since getString is called on it.
			this.username = new CryptStore(aUsername.getString());
			return self();
		}

		public T password(final CryptStore aPassword){
			this.password = new CryptStore(aPassword.getString());
			return self();
		}

		public T port(final Integer aPort){
			this.port = aPort;
			return self();
		}

		public T address(final String aAdress){
			this.address = aAdress;
			return self();
		}

		/**
		 * Keys this level does not handle, such as DOMAIN, are ignored here so subclasses can
		 * handle them after calling super.
		 */
		public T set(final LoginKey loginKey, final String value) {
			switch(loginKey) {

			case ADDRESS:
				this.address = value;
				break;
			case PORT:
				this.port = Login.toPortInteger(value);
				break;
			case USERNAME:
				this.username = new CryptStore(value);
			break;
			case PASSWORD:
				this.password = new CryptStore(value);
				break;
			default:
			//each subclass might handle a few more here
				break;
			}
			return self();
		}

	}


	/**
	 * If input is null or not a number, then {@link #DEFAULT_MKT_PORT} is assumed
	 */
	public static Integer toPortInteger(final String portString) {
		// Integer.valueOf throws NumberFormatException on null too, so both null and "abc" map to
		// 5600. "0" parses to 0, which isEmpty treats as empty.
		try {
			return Integer.valueOf(portString);
		} catch(NumberFormatException nfe) {
			return Login.DEFAULT_MKT_PORT;
		}
	}

	public static String getPortString(final Integer portInteger) {
		// A null port becomes the string "null".
		return String.valueOf(portInteger);
	}


	/**
	 * Convenience method for parsing strings of the format key1=value1, key1=value2...key n=value n, into a key value map.
	 *
	 * @param args - pairs of key=value that can be splilt on "="
	 */
	public static Map<String, String> toMap(final String... args){
		if (args.length <= 0) {
			return ImmutableMap.of();
		}
		// Keys and values are trimmed, and only args that split into exactly two non-empty parts
		// are used: "a = b" gives a→b, while "a=" and "a=b=c" are skipped. A repeated key makes
		// build() throw IllegalArgumentException.
		final Splitter splitter = Splitter.on('=').trimResults().omitEmptyStrings();
		final ImmutableMap.Builder<String, String> builder = ImmutableMap.builder();
		for (String arg : args) {
			final List<String> elements = splitter.splitToList(arg);
			if (elements.size() == 2) {
				builder.put(elements.get(0), elements.get(1));
			}
		}

		return builder.build();
	}
}
