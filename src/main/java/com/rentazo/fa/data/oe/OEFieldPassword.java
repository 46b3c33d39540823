package com.rentazo.fa.data.oe;

import com.rentazo.fa.data.crypt.CipherAES;
import com.rentazo.util.StringOut;

import java.util.Arrays;

/**
 * The purpose of this Field is to store passwords in a safe way -> in memory encrypted
 * It is able to wipe the password after it has been used
 */
public class OEFieldPassword extends OEField
{
	private static final long serialVersionUID = 1L;

	private CipherAES cipher;

	/**
	 * Encrypts the caller's array and then zeroes it. If the cipher cannot be created, the error
	 * is only logged and getPassword returns an empty array.
	 */
	public OEFieldPassword(int fieldID, char[] password)
	{
		super(fieldID);
		try
		{
			cipher = new CipherAES();
			setPassword(password);
		}
		catch (Exception ce)
		{
			StringOut.println("failed to instantiate OEFieldPassword");
			ce.printStackTrace();
		}
	}

	public OEFieldPassword(char[] password)
	{
		this(10, password);
	}

	// converts the obfuscated password field (71) into a plain password field (10)
	public OEFieldPassword morfToPassword()
	{
		if (fieldId == 71)
		{
			// The copy gets its own cipher and freshly encrypted data under id 10; this field
			// keeps its own data.
			return new OEFieldPassword(10, new String(getPassword()).toCharArray());
		}
		return this;
	}

	/**
	 * NEVER display the password to the screen
	 */
	public String getDisplayString()
	{
		return "*****";
	}

	/**
	 * returns the password as a byte array, this is more secure than a String.
	 * 
	 * @return The byte array containing the password
	 */
	public byte[] getPassword()
	{

		// Empty array when there is no cipher or decryption fails, so callers must handle a
		// zero-length password.
		byte[] retval = new byte[0];
		try
		{
			if (cipher != null)
				retval = cipher.decrypt(data).getBytes();
		}
		catch (Exception ex)
		{
			StringOut.println("failed to decrypt password");
			ex.printStackTrace();
		}
		return retval;
	}

	/**
	 * overwrites the data field with zeros
	 * 
	 * Call this as soon as you are done with the password in order to not leave it sitting in the DM
	 */
	public void destroy()
	{
		Arrays.fill(data, (byte) 0);
		data = new byte[0];

	}

	private void setPassword(char[] password)
	{
		try
		{
			data = cipher.encrypt(new String(password));

			// wipe out the char[] from memory
			Arrays.fill(password, '\0');

		}
		catch (Exception e)
		{
			StringOut.println("exception : failed to encrypt password");
			e.printStackTrace();
			data = new byte[0];
		}
	}
}
