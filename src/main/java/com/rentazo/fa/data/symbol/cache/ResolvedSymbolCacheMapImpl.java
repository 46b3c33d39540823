/*
 * Holds resolved symbols in memory, in a map paired with a recency list that is trimmed in blocks
 * once it grows past a size limit. The outer class adds null checks, key building and a disposed
 * flag. Once dispose has run, every operation does nothing and getSymbol returns null.
 * CacheMostRecent does the storage and synchronizes each public method on itself, so the outer
 * class takes no locks of its own.
 */
package com.rentazo.fa.data.symbol.cache;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.data.SymbolDataConstants;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ResolvedSymbolCacheMapImpl implements ResolvedSymbolCache
{
	private CacheMostRecent cache = new CacheMostRecent();
	/**
	 * Read once from the system property of the same name; debug also logs when the StringOut dev
	 * level is above zero.
	 */
	private static boolean debugResolvedSymbolCache = Boolean.getBoolean("debugResolvedSymbolCache");
	private AtomicBoolean disposed = new AtomicBoolean(false);

	@Override
	public void addSymbol(final SymbologyInfo primarySymbolInfo, final TSymInfo symbolInfo)
	{
		// Null keys or values are dropped, so no null TSymInfo is stored through this path.
		if(primarySymbolInfo != null && symbolInfo != null)
		{
			addSymbolPrivate(getMapKey(primarySymbolInfo), symbolInfo);
		}
	}

	@Override
	public void removeSymbol(final SymbologyInfo primarySymbolInfo)
	{
		if(primarySymbolInfo != null)
		{
			removeSymbolPrivate(getMapKey(primarySymbolInfo));
		}
	}

	@Override
	public TSymInfo getSymbol(final SymbologyInfo primarySymbolInfo)
	{
		TSymInfo tsym = null;
		if(primarySymbolInfo != null)
		{
			final String symbolKey = getMapKey(primarySymbolInfo);
			tsym = getSymbolPrivate(symbolKey);
			if(tsym != null)
			{
				debug("found symbol key in cache: " + symbolKey);
			}
		}
		return tsym;
	}

	private void addSymbolPrivate(final String symbolKey, final TSymInfo tSymInfo)
	{
		if(!isDisposed())
		{
			debug("adding symbol key to cache: " + symbolKey);
			cache.put(symbolKey, tSymInfo);
		}
	}

	private TSymInfo removeSymbolPrivate(String symbolKey)
	{
		TSymInfo tSymInfo = null;
		if(!isDisposed())
		{
			debug("removing symbol key from cache: " + symbolKey);
			tSymInfo = cache.remove(symbolKey);
		}
		return tSymInfo;
	}

	private TSymInfo getSymbolPrivate(final String symbolKey)
	{
		TSymInfo tSymInfo = null;
		if(!isDisposed() )
		{
			tSymInfo = cache.get(symbolKey);
		}
		return tSymInfo;
	}

	@Override
	public void clear()
	{
		if(!isDisposed())
		{
			cache.clear();
		}
	}

	@Override
	public void printCache()
	{
		if(!isDisposed())
		{
			final StringBuilder stringBuilder = new StringBuilder();

			stringBuilder.append("*** Symbol Cache START ***").
				append(System.lineSeparator());
			// keys returns a copy, so the gets below, each of which moves its key to the newest
			// end, do not disturb the loop; keys print oldest first.
			final List<String> keys = cache.keys();
			for (final String symbolKey : keys)
			{
				final TSymInfo tSymInfo = cache.get(symbolKey);
				stringBuilder.append(symbolKey).append(SymbolDataConstants.EQUALS_STRING).append(tSymInfo).
					append(System.lineSeparator());
			}
			stringBuilder.append("*** Symbol Cache END   ***");
			StringOut.println(stringBuilder.toString());
		}
	}

	private boolean isDisposed()
	{
		return disposed.get();
	}

	@Override
	public void dispose()
	{
		// compareAndSet lets only the first caller clear the storage, even when calls run at the
		// same time.
		if(disposed.compareAndSet(false, true))
		{
			cache.dispose();
		}
	}

	private static void debug( final String text)
	{
		if(StringOut.getDevLevel() > 0 || debugResolvedSymbolCache)
		{
			StringOut.println("ResolvedSymbolCache: " + text);
		}
	}



	/**
	 * map and mostRecentlyUsedLast hold the same keys, and the list runs from least to most
	 * recently used.
	 */
	public static class CacheMostRecent
	{
		public static final int DEFAULT_MAX_CACHE_SIZE = 5000;
		public static final int DEFAULT_BLOCK_SIZE = 500;
		private final HashMap<String, TSymInfo> map;
		private final MyArrayList<String> mostRecentlyUsedLast;
		private final int maxCacheSize;
		private final int blockSize;

		public CacheMostRecent()
		{
			this(DEFAULT_MAX_CACHE_SIZE, DEFAULT_BLOCK_SIZE);
		}

		/**
		 * The block size is capped at the threshold: a max of 100 with a block of 300 gives a
		 * block of 100.
		 */
		public CacheMostRecent(final int maxSizeThreshhold, final int maxOverBlockSize)
		{
			map = new HashMap<>(1024);
			mostRecentlyUsedLast = new MyArrayList<>(1024);
			maxCacheSize = maxSizeThreshhold;
			if(maxOverBlockSize > maxSizeThreshhold)
			{
				blockSize = maxSizeThreshhold;
			}
			else
			{
				blockSize = maxOverBlockSize;
			}
		}

		public synchronized void dispose()
		{
			clear();
		}

		public synchronized TSymInfo get(final String key)
		{
			final TSymInfo object = map.get(key);
			// containsKey covers a key stored with a null value, which still counts as a use.
			if(object != null || map.containsKey(key))
			{
				// Moving the key to the end makes it the newest; the list scan makes each hit take
				// time linear in the cache size.
				mostRecentlyUsedLast.remove(key);
				mostRecentlyUsedLast.add(key);
			}
			return object;
		}

		public synchronized void put(final String key, final TSymInfo object)
		{
			final TSymInfo prev = map.put(key, object);
			if(prev != null)
			{
				mostRecentlyUsedLast.remove(key);
			}
			// add the key if not in the list
			mostRecentlyUsedLast.add(key);

			checkMaxCacheSize();
		}

		public synchronized TSymInfo remove(final String key)
		{
			final TSymInfo value = map.remove(key);
			mostRecentlyUsedLast.remove(key);
			return value;
		}

		public synchronized List<String> keys()
		{
			return new ArrayList<>(mostRecentlyUsedLast);
		}

		public synchronized void clear()
		{
			map.clear();
			mostRecentlyUsedLast.clear();
		}

		private void checkMaxCacheSize()
		{
			// A max of zero or less turns trimming off.
			if(maxCacheSize > 0)
			{
				final int removeCount = mostRecentlyUsedLast.size() - maxCacheSize;
				// Trimming waits until the list exceeds the max by a full block: with the defaults
				// 5000 and 500, the 5500th entry causes the 500 oldest to be removed, leaving
				// 5000.
				if(removeCount >= blockSize)
				{
					final StringBuilder builder = new StringBuilder();
					builder.append("Cache Size=").append(mostRecentlyUsedLast.size());
					builder.append(", MaxSize=").append(maxCacheSize);
					builder.append(", BlockSize=").append(blockSize);
					builder.append(" :: Size >= (MaxSize + BlockSize) -> removing oldest ").
						append(removeCount);
					for(int x=0 ; x < removeCount ; ++x)
					{
						final String key = mostRecentlyUsedLast.get(x);
						map.remove(key);
					}
					// Map entries are removed by key first; the front of the list is then cut in
					// one removeRange call.
					mostRecentlyUsedLast.removeRange(0, removeCount);
					builder.append(" -> now Map size ").append(map.size());
					builder.append(" List size ").append(mostRecentlyUsedLast.size());
					debug(builder.toString());
				}
			}
		}


		/**
		 * The public override makes ArrayList's protected removeRange callable from
		 * checkMaxCacheSize.
		 */
		private class MyArrayList<E> extends ArrayList<E>
		{
			MyArrayList(final int initialCapacity)
			{
				super(initialCapacity);
			}

			@Override
			public void removeRange(final int fromIndex, final int toIndex)
			{
				super.removeRange(fromIndex, toIndex);
			}
		}
	}
}
