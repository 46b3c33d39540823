package com.rentazo.fa.data.symbollookup;

import com.rentazo.fa.data.SymbolLookupListener;
import com.rentazo.fa.data.UserData;
import com.rentazo.util.ByteSwap;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This class determines, by sending a test query, if the Symbol Lookup functionality is available to the current
 * user on the server. It does not guarantee whether and when it might become unavailable.
 * <p>
 * In order to use this class, {@link #start()} should be called first.
 * Subsequently, {@link #isNewQueryAvailable()} can be called repeatedly to determine if the Symbol Lookup
 * functionality is available.
 *
 */
public class SymbolLookupCheck
{
	/**
	 * Atomic because the reply callback writes it and other threads read it. It stays false until
	 * a reply arrives.
	 */
	private AtomicBoolean available;

	public boolean isNewQueryAvailable()
	{
		return available.get();
	}

	/**
	 * The holder class is initialized on the first instance() call, and JVM class initialization
	 * makes that creation thread-safe.
	 */
	private static class LazyInitializationHolder
	{

		static final SymbolLookupCheck instance = new SymbolLookupCheck();
	}

	private SymbolLookupCheck()
	{
		available = new AtomicBoolean(false);
	}

	public static SymbolLookupCheck instance()
	{
		return LazyInitializationHolder.instance;
	}

	/**
	 * Sends the test query on a background thread.
	 */
	public void start()
	{
		// Each call starts a new thread and sends another query.
		new QueryCheckThread().start();
	}

	private class QueryCheckThread extends Thread implements SymbolLookupListener, SLConstants
	{

		@Override
		public void run()
		{
			sendQuery();
		}

		private void sendQuery()
		{
			ByteArrayOutputStream out = null;
			try
			{
				// Create request data with minimal parameters.
				out = new ByteArrayOutputStream();

				byte[] temp = new byte[4];
				byte[] tempSize = new byte[4];

				// first field; its size slot is overwritten with the total length below
				ByteSwap.INT2BA(1, temp, 0);
				// Fields are written as id, 4-byte size, then value. Field 1 is a placeholder
				// here.
				ByteSwap.INT2BA(0, tempSize, 0);
				out.write(temp);
				out.write(tempSize);

				// SearchBy
				ByteSwap.INT2BA(5, temp, 0);
				out.write(temp);
				ByteSwap.INT2BA(4, tempSize, 0);
				ByteSwap.INT2BA(SearchBy.ISSUER.getQueryValue(), temp, 0);
				out.write(tempSize);
				out.write(temp);

				// matchtype
				ByteSwap.INT2BA(3, temp, 0);
				ByteSwap.INT2BA(4, tempSize, 0);
				byte[] matchTypeInitial = new byte[4];
				ByteSwap.INT2BA(SearchMatchType.BEGINS_WITH.getQueryValue(), matchTypeInitial, 0);
				out.write(temp);
				out.write(tempSize);
				out.write(matchTypeInitial);

				// symbolQuery
				ByteSwap.INT2BA(4, temp, 0);
				String symbolQuery = "ABCDEF";
				byte[] symbolQueryText = Util.createNullTerminatedByteArray(symbolQuery);
				ByteSwap.INT2BA(symbolQueryText.length, tempSize, 0);
				out.write(temp);
				out.write(tempSize);
				out.write(symbolQueryText);

				// Field 2 is written as a bare id, with no size or value.
				ByteSwap.INT2BA(2, temp, 0);
				out.write(temp);

				// Example: with a 7-byte null-terminated query, the total is 8 + 12 + 12 + 15 + 4
				// = 51 bytes.
				byte[] requestData = out.toByteArray();
				int size = requestData.length;

				// store the total length in the size slot of the first field
				ByteSwap.INT2BA(size, requestData, 4);
				UserData.getMasterUser().getCurrentServerConnection().sendSymbolLookup(
						(short) 3838, requestData, this);


			}
			catch (Exception e)
			{
				// On failure no reply comes, so availability keeps its previous value.
				StringOut.printException(e);
			}
			finally
			{
				try
				{
					if( out != null )
					{
						out.close();
					}
				}
				catch (IOException e) {}
			}
		}

		@Override
		public void lookupResultsReceived(int errorCode, byte[] data)
		{
			// Any code other than 262, including success, marks the lookup available.
			if( errorCode == 262 )
			{
				available.set(false);
			}
			else
			{
				available.set(true);
			}
		}
	}
}
