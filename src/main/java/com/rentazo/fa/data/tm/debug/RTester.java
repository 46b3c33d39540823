/*
 * Test actor that registers two PWriter children, for the PORTFOLIO and PENDING service domains,
 * as accounts-provider listeners, then runs a ping/pong handshake between nodes told apart by
 * provider port. main starts it, sends it the command line, and on port 2551 also sends "ping",
 * which is relayed to port 2552 and answered with "pong"; each node broadcasts ActorInfo.STARTUP
 * to both children as it takes part.
 */
package com.rentazo.fa.data.tm.debug;

import akka.actor.ActorRef;
import akka.actor.ActorSelection;
import akka.actor.Props;
import akka.actor.UntypedAbstractActor;

import com.google.common.base.Splitter;
import com.google.common.collect.ForwardingList;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.rentazo.fa.data.tm.TMConfigs;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.actor.PathId;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;
import com.rentazo.fa.data.tm.service.ServiceDomain;
import com.rentazo.fa.data.tm.support.PWriter;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

public class RTester extends UntypedAbstractActor {
	private static final Splitter SPLITTER = Splitter.on(',');
	/**
	 * Akka rejects two children with the same name under one parent, so each of the two
	 * toAkkaUniqueId calls here must yield a distinct name.
	 */
	private final ActorRef portfolioRef = getContext().actorOf(Props.create(PWriter.class, ServiceDomain.PORTFOLIO), PathId.fromClass(PWriter.class).toAkkaUniqueId());
    private final ActorRef pendingRef = getContext().actorOf(Props.create(PWriter.class, ServiceDomain.PENDING), PathId.fromClass(PWriter.class).toAkkaUniqueId());

    public RTester() {
        // The child ref is passed as sender, so the accounts provider sees each PWriter, not this
        // actor, as the one being added as a listener.
        TMSystem.accountsProvider().tell(ActorInfo.LISTENER_ADD, portfolioRef);
        TMSystem.accountsProvider().tell(ActorInfo.LISTENER_ADD, pendingRef);
    }

    @Override
	public void onReceive(Object message) throws Exception {
		if (message instanceof ArgMessage) {
			
			// ArgMessage is a List<String>, so it is flattened to an array for Login.toMap, and
			// the path is then taken from the "file.path" entry.
			Map<String, String> argMap = Login.toMap(Iterables.toArray((ArgMessage) message, String.class));
			
			String importFile = argMap.getOrDefault( "file.path", "" );
			
    		// A missing file ends the whole JVM with status 1, not just this actor.
    		if (! Files.exists(Paths.get(importFile))) {
	    		System.out.println("File not found for argument " + importFile + ".  Exiting..."); 
	    		System.exit(1);
    		}
    		
    		Path importPath = Paths.get(importFile); 
    		
    		List<String> allSymbols = ImmutableList.of();
    		
    		try {
    			List<String> lines = Files.readAllLines(importPath, StandardCharsets.UTF_8);
    			// The first line is treated as a header and skipped; each other row keeps only its
    			// text before the first comma, so "XYZ,100,5" yields "XYZ".
    			allSymbols = lines.stream().skip(1L)
    					.map(s -> {
    						return Iterables.getFirst(SPLITTER.split(s), null);
    					})
    					.filter(Objects::nonNull)
    					.collect(Collectors.collectingAndThen(Collectors.toList(), ImmutableList::copyOf));		
    		} catch (IOException e) {
                    System.exit(1);
				}					

		} else 
			if (message.equals("pong")) {
            // Only the node on provider port 2551 reacts to pong; on any other port the message is
            // dropped without output.
            if (TMConfigs.getProviderPort() == 2551) {
                System.out.println("Alice receives " + message + " from " + getSender() + " on port " + TMConfigs.getProviderPort());
                sendBroadcast(ActorInfo.STARTUP);
            }
        } else if (message.equals("ping")) {
            // The 2552 node answers the pinger with pong and broadcasts STARTUP; any other port
            // relays the ping to port 2552.
            if (TMConfigs.getProviderPort() == 2552) {
                System.out.println("Bob receives " + message + " from " + getSender() + " on port " + TMConfigs.getProviderPort());
                getSender().tell("pong", getSelf());
                sendBroadcast(ActorInfo.STARTUP);
            } else {
                String lastPath = Iterables.getLast(getContext().actorSelection(".").anchorPath().getElements());
                String selectionPath = "akka.tcp://neo@" + TMConfigs.getProviderAddress() + ":2552/" + "user" + "/" + lastPath;
                ActorSelection selection = getContext().actorSelection(selectionPath);
                if (selection != null) {
                    System.out.println("Alice sends ping to " + selection + " (Bob) ");
                    selection.tell("ping", getSelf());
                } else {
                    System.out.println("??? >>> " + selectionPath);
                }
            }
        }

        else {
            System.out.println("--> " + message.getClass().getSimpleName());
        }
    }

    private void sendBroadcast(Object message) {
        portfolioRef.tell(message, getSelf());
        pendingRef.tell(message, getSelf());
    }

    public static void main(String[] args) {
    	MarketLogin.login(MarketLogin.from(args));
        OELogin.login(OELogin.from(args));
        // The args message is queued before the ping from the same thread, so the file is handled
        // before the handshake starts.
        ActorRef ref = TMSystem.system().actorOf(Props.create(RTester.class), PathId.fromClass(RTester.class).toAkkaId());
        ref.tell(ArgMessage.of(args), ActorRef.noSender());

        if (TMConfigs.getProviderPort() == 2551) {
            ref.tell("ping", ActorRef.noSender());
        }
    }

    /** Command line arguments */
    private static class ArgMessage extends ForwardingList<String> {
        /**
         * ForwardingList reads go to this immutable copy; giving the arguments their own type lets
         * onReceive select them with instanceof.
         */
        final List<String> delegate;

        private ArgMessage(Iterable<String> args) {
            this.delegate = ImmutableList.copyOf(args);
        }

        @Override
        protected List<String> delegate() {
            return delegate;
        }

        static ArgMessage of(String[] args) {
            return new ArgMessage(ImmutableList.copyOf(args));
        }
    }

}
