/*
 * Keeps resolved symbols in a MapDB hash map backed by a per-user file, and runs as an Akka typed
 * actor so that callers reach it through the proxy made by create. preStart opens a fresh database
 * file and schedules a "commit" message to this actor every two seconds. onReceive turns that
 * message into doCommit, which calls the database commit only when addSymbol or removeSymbol has
 * marked the cache dirty. postStop cancels the schedule and closes the database, and the file is
 * deleted on close. If opening fails the map stays null, and every cache method then does nothing,
 * with getSymbol returning null.
 */
package com.rentazo.fa.data.symbol.cache;

import akka.actor.ActorContext;
import akka.actor.ActorRef;
import akka.actor.ActorSystem;
import akka.actor.Cancellable;
import akka.actor.TypedActor;
import akka.actor.TypedProps;
import akka.japi.Creator;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SymbolDataConstants;
import com.rentazo.fa.data.tm.actor.PathId;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.util.HomeDirectoryUtil;
import com.rentazo.util.StringOut;

import java.io.File;
import java.nio.file.AccessDeniedException;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.mapdb.DB;
import org.mapdb.DBException;
import org.mapdb.DBMaker;
import org.mapdb.HTreeMap;
import org.mapdb.Serializer;

import scala.concurrent.duration.Duration;
import scala.concurrent.duration.FiniteDuration;

public class ResolvedSymbolCacheMapDBImpl
	implements ResolvedSymbolCache, TypedActor.Receiver, TypedActor.PreStart,
	TypedActor.PostStop
{
	/**
	 * Name of the hash map inside the database file; createOrOpen reuses it if it is already
	 * there.
	 */
	private static final String SYMBOL_TO_TSYM = "symbolStringToTSymMap";
	private static final String dbExtention = ".db";

	private static final String COMMIT_MESSAGE = "commit";
	/**
	 * Used both as the delay before the first commit message and as the interval between messages,
	 * two seconds.
	 */
	private final FiniteDuration commitDuration;
	private final ActorSystem actorSystem;

	private final DataSource userData;

	private DB symbolDB;
	private HTreeMap<String, TSymInfo> symbolStringToTSymMap;
	/**
	 * Set by add and remove and reset after a successful commit; doCommit skips the database
	 * commit while it is false.
	 */
	private boolean cachDirty;
	private Cancellable commitCancellable;

	public ResolvedSymbolCacheMapDBImpl(final ActorSystem system,
		final DataSource userData)
	{
		actorSystem = system;
		this.userData = userData;
		commitDuration = Duration.create(2, TimeUnit.SECONDS);
	}

	/**
	 * Builds the typed-actor proxy, named from this class's path id; callers get null if creation
	 * throws, because the exception is only printed.
	 */
	public static ResolvedSymbolCache create(final ActorSystem actorSystem,
		final DataSource userData)
	{
		ResolvedSymbolCache resolvedSymbolCache = null;
		try
		{
			resolvedSymbolCache = TypedActor.get(actorSystem).typedActorOf(
				new TypedProps<>(ResolvedSymbolCache.class,
					new Creator<ResolvedSymbolCache>()
					{
						@Override
						public ResolvedSymbolCache create() throws Exception
						{
							return new ResolvedSymbolCacheMapDBImpl(actorSystem,
								userData);
						}
					}),
				PathId.fromClass(ResolvedSymbolCacheMapDBImpl.class)
					.toAkkaUniqueId());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return resolvedSymbolCache;
	}

	@Override
	public void dispose()
	{
		if (actorSystem != null)
		{
			// Stopping the actor leads to postStop, which cancels the commit timer and closes the
			// database.
			TypedActor.get(actorSystem).stop(TypedActor.self());
		}
	}

	@Override
	public void preStart()
	{
		StringOut.println("ResolvedSymbolCacheMapDBImpl.preStart");

		try
		{
			// For example, user "u1" in domain "dom" gives the base name "u1_dom", which becomes
			// "u1_dom.db".
			final String cacheFileName =
				userData.getUserID() + "_" + userData.getDomain();

			final File symbolDBFile = findDBFile(cacheFileName);

			// File locking and MapDB's internal concurrency are turned off, so access relies on
			// the actor handling one call at a time; the file is deleted when the database closes.
			symbolDB = DBMaker.fileDB(symbolDBFile).concurrencyDisable()
				.fileLockDisable().fileChannelEnable().fileDeleteAfterClose()
				.make();

			symbolStringToTSymMap =
				symbolDB.<String, TSymInfo>hashMap(
					SYMBOL_TO_TSYM).keySerializer(
					Serializer.STRING).valueSerializer(
					new TSymInfoSerializer()).createOrOpen();

			// periodically commit pending changes to the database
			final ActorContext context = TypedActor.context();
			// The message is sent to this actor's own ref, so commits run inside onReceive between
			// other cache calls, not on a scheduler thread.
			commitCancellable = context.system().scheduler().schedule(commitDuration, commitDuration,
				ResolvedSymbolCacheMapDBImpl.this.getActorRef(), COMMIT_MESSAGE,
				context.dispatcher(), ResolvedSymbolCacheMapDBImpl.this.getActorRef());

		}
		catch (DBException.VolumeIOError ioError)
		{
			final Throwable cause = ioError.getCause();
			// An access-denied cause is reported as the file being used by another session; on
			// every failure the map field stays null and the cache is unused.
			if (cause instanceof AccessDeniedException)
			{
				StringOut.println(
					"Symbol Cache file is already being used by a different session - cache will not be used in this session");
			}
			else
			{
				StringOut.println(
					"Error initializing Symbol Cache - cache will not be used.");
				StringOut.printException(ioError);
			}
		}
		catch (Throwable throwable)
		{
			StringOut.println(
				"Error initializing Symbol Cache - cache will not be used.");
			StringOut.printException(throwable);
		}
	}

	/**
	 * Finds the actor ref behind this typed actor's proxy, used both as the commit target and as
	 * the sender; on failure it returns noSender.
	 */
	private ActorRef getActorRef()
	{
		try
		{
			final ResolvedSymbolCache resolvedSymbolCache =
				(ResolvedSymbolCache) TypedActor.self();
			return TypedActor.get(actorSystem).getActorRefFor(resolvedSymbolCache);
		}
		catch (Exception e)
		{
			StringOut.printException(e);
			return ActorRef.noSender();
		}
	}

	@Override
	public void postStop()
	{
		try
		{
			StringOut.println("ResolvedSymbolCacheMapDBImpl.postStop");
			// Cancelling first stops further commit messages before the database they would touch
			// is closed.
			if (commitCancellable != null)
			{
				commitCancellable.cancel();
				commitCancellable = null;
			}
			if (symbolDB != null)
			{
				symbolDB.close();
			}
		}
		catch (Exception e)
		{
			StringOut.printException(e);
		}
	}

	@Override
	public void onReceive(final Object msg, final ActorRef actorRef)
	{
		// Any message other than the commit string is ignored.
		if (COMMIT_MESSAGE.equals(msg))
		{
			doCommit();
		}
	}

	/**
	 * Tries suffix 0, then 1, 2 and so on, and returns the first file that findValidDBFile
	 * accepts.
	 */
	private File findDBFile(final String cacheFileName)
	{
		int nameIncrement = 0;
		File userDBFile = null;
		while (userDBFile == null)
		{
			userDBFile = findValidDBFile(cacheFileName, nameIncrement);
			nameIncrement++;
		}
		return userDBFile;
	}

	/**
	 * Suffix 0 means the bare name; otherwise "_n" is appended, giving "u1_dom.db" and then
	 * "u1_dom_1.db". A file is usable if it is absent, or if it exists and can be deleted; null
	 * tells the caller to try the next suffix.
	 */
	private static File findValidDBFile(final String inFileName,
		final int nameIncrement)
	{
		File returnDBFile = null;
		final File cacheDirectory = HomeDirectoryUtil.findCacheDirectory();

		String cacheFileName = inFileName;

		if (nameIncrement != 0)
		{
			cacheFileName = cacheFileName + "_" + nameIncrement;
		}
		final File userDBFile = new File(cacheDirectory,
			cacheFileName + ResolvedSymbolCacheMapDBImpl.dbExtention);

		if (userDBFile.exists())
		{
			if (userDBFile.delete())
			{
				returnDBFile = userDBFile;
			}
		}
		else
		{
			returnDBFile = userDBFile;
		}
		return returnDBFile;
	}

	private void addSymbol(final String symbolString, final TSymInfo symbolInfo)
	{
		if (symbolStringToTSymMap != null)
		{
			StringOut
				.println("ResolvedSymbolCacheMapDBImpl adding symbol to cache: " +
					 symbolString);
			symbolStringToTSymMap.put(symbolString, symbolInfo);
			// Marks the cache dirty so the next scheduled commit calls symbolDB.commit.
			cachDirty = true;
		}
	}

	@Override
	public void addSymbol(final SymbologyInfo symbologyInfo,
		final TSymInfo symbolInfo)
	{
		addSymbol(calcKeyString(symbologyInfo), symbolInfo);
	}

	private String calcKeyString(final SymbologyInfo symbologyInfo)
	{
		return getMapKey(symbologyInfo);
	}

	@Override
	public void removeSymbol(final SymbologyInfo symbologyInfo)
	{
		removeSymbol(calcKeyString(symbologyInfo));
	}

	private void removeSymbol(final String symbolString)
	{
		if (symbolStringToTSymMap != null)
		{
			symbolStringToTSymMap.remove(symbolString);
			// Marks the cache dirty even when the key was absent, which only leads to one extra
			// commit.
			cachDirty = true;
		}
	}

	private TSymInfo getSymbol(final String symbolString)
	{
		TSymInfo returnTSymInfo = null;
		if (symbolStringToTSymMap != null)
		{
			returnTSymInfo = symbolStringToTSymMap.get(symbolString);
		}
		return returnTSymInfo;

	}

	@Override
	public TSymInfo getSymbol(final SymbologyInfo symbologyInfo)
	{
		return getSymbol(calcKeyString(symbologyInfo));
	}

	@Override
	public void clear()
	{
		if (symbolStringToTSymMap != null)
		{
			symbolStringToTSymMap.clear();
			// Commits at once instead of waiting for the timer, but doCommit commits only if an
			// earlier add or remove left the cache dirty.
			doCommit();
		}

	}

	@Override
	public void printCache()
	{
		if (symbolStringToTSymMap != null)
		{
			final StringBuilder stringBuilder = new StringBuilder();

			stringBuilder.append("*** Symbol Cache START ***").
				append(System.lineSeparator());
			// Entries print in the hash map's key order, not in insertion order.
			final Set<String> keys = symbolStringToTSymMap.keySet();
			for (final String key : keys)
			{
				final TSymInfo tSymInfo = symbolStringToTSymMap.get(key);
				stringBuilder.append(key).append(SymbolDataConstants.EQUALS_STRING);
				stringBuilder.append(tSymInfo).append(System.lineSeparator());
			}
			stringBuilder.append("*** Symbol Cache END   ***");
			StringOut.println(stringBuilder.toString());
		}
	}

	private void doCommit()
	{
		// cachDirty can only be true once the map, and so symbolDB, exist. A failed commit leaves
		// it true, so the next timer tick tries again.
		if (cachDirty)
		{
			try
			{
				StringOut.println("Committing Symbol Cache");
				symbolDB.commit();
				cachDirty = false;
			}
			catch (Exception e)
			{
				StringOut.println("Unable to commit Symbol Cache: " + e.getMessage());
			}
		}
	}
}
