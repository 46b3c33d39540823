/*
 * Runs one process-wide, encrypted message link over an IpcTransportInt channel. A getInstance
 * overload creates the instance, applies a setup callback that registers listeners, and starts a
 * daemon thread. That thread opens the pipe and swaps Diffie-Hellman public keys as JSON
 * PipeMessages. It hashes the agreed secret with SHA-256 into an AES-GCM key, then loops: it sends
 * queued ciphertext and hands each decrypted incoming message's type and payload to every
 * registered listener. writeEncryptedMessage encrypts on the caller's thread, so it needs the
 * handshake to have set the key first. I/O faults trigger a reconnect with listener notifications,
 * and shutdownConnection stops the thread and clears the singleton.
 */
package com.rentazo.ipc;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.rentazo.ipc.exception.PipeNotFoundException;
import com.rentazo.ipc.model.PipeMessage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.SecretKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Only the getInstance overloads are meant to create this class; the constructor is protected and
 * starts no thread by itself.
 */
public class MessageTransport {
    /**
     * Name handed to ipcTransport.open on every connection attempt; it also appears in the log
     * lines.
     */
    private final String pipeName = "RentazoIPCNamedPipe";
    /**
     * Fixed Diffie-Hellman group (hex modulus, generator 2) used to generate the key pair;
     * deriveAESKey combines our private key with the peer's public key, so both must come from
     * this group.
     */
    private final DHParameterSpec dhParams = new DHParameterSpec(
        new BigInteger(
            "FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74020BBEA63B139B22514A08798E3404DDEF9519B3CD3A431B302B0A6DF25F14374FE1356D6D51C245E485B576625E7EC6F44C42E9A63A3620FFFFFFFFFFFFFFFF", 16),
        new BigInteger("2")
    );

    /**
     * Volatile so the double-checked locking in getInstance sees a fully built instance;
     * shutdownConnection resets it to null.
     */
    private static volatile MessageTransport instance; 
    private final IpcTransportInt ipcTransport;
    private static final Logger log = LoggerFactory.getLogger(MessageTransport.class);
    /**
     * Listener id to callback; a ConcurrentHashMap so the listener thread can iterate while other
     * threads add or remove entries.
     */
    private final Map<String, BiConsumer<String, String>> listeners = new ConcurrentHashMap<>();
        
    private Thread listenerThread;
    /**
     * Written by shutdownConnection on a caller's thread and read by every loop on the listener
     * thread, hence volatile.
     */
    private volatile boolean running = false;

    /**
     * Holds already-encrypted Base64 strings: writeEncryptedMessage adds them, the listener loop
     * takes one per pass, and reconnect and shutdown clear it.
     */
    private final BlockingQueue<String> outgoingQueue = new LinkedBlockingQueue<>();

    /**
     * Generated once in the constructor and reused across reconnects; only shutdownConnection sets
     * it back to null.
     */
    private KeyPair keyPair;
    /**
     * Null until a handshake succeeds and again while reconnecting; null means no usable key, and
     * encryption then fails.
     */
    private volatile SecretKey sharedSecretKey;

    /**
     * GCM nonce length in bytes, prefixed to every ciphertext.
     */
    private static final int IV_SIZE = 12;

    private static final ObjectMapper objectMapper = new ObjectMapper();

    /**
     * Delay used between pipe-open attempts, between handshake retries and on idle loop passes.
     */
    private long backoffMs = 1000; // 1-second wait between retries

    static {
        // Every key, agreement and cipher lookup here asks for provider "BC", so it is registered
        // once when the class loads.
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /**
     * getInstance always passes a null listener, so listeners arrive through the setup callback
     * instead; a key-generation failure surfaces here as RuntimeException.
     */
    protected MessageTransport(String listenerId,
                            BiConsumer<String, String> listener,
                            IpcTransportInt ipcTransport) {
        this.ipcTransport = ipcTransport;
        if (listener != null) {
            addListener(listenerId, listener);
        }
        generateKeyPair();
    }
    /**
     * Get the singleton instance of MessageTransport.
     * If it does not already exist, create a new instance with the provided listener ID and setup listener.
     *
     * @param listenerId The ID of the listener to use for this instance.
     * @param listener The BiConsumer listener to set up for this instance.
     * @return The singleton instance of MessageTransport.
     */
    public static MessageTransport getInstance(String listenerId, BiConsumer<String, String> listener, IpcTransportInt channel) {
        // Wraps the listener in a setup callback, so on an existing instance the listener is
        // simply added; a repeated id makes addListener throw IllegalArgumentException.
        if (listener == null || listenerId == null) {
            throw new IllegalArgumentException("Listener and ListenerId cannot be null");
        }
        return getInstance(listenerId, t->t.addListener(listenerId, listener), channel);
    }

    /**
    * Get the singleton instance of MessageTransport.
    * If it does not already exist, create a new instance with the provided listener ID and setup listener.
    * This method allows for a custom setup using a Consumer<MessageTransport>.
    * @param listenerId The ID of the listener to use for this instance.
    * @param setup The Consumer to set up the listener for this instance.
    * @return The singleton instance of MessageTransport.
    * @throws IllegalArgumentException if listenerId or setup is null.
    */
    public static MessageTransport getInstance(String listenerId, Consumer<MessageTransport> setup, IpcTransportInt channel) {
        if (listenerId == null || setup == null) {
            throw new IllegalArgumentException("ListenerId and Setup cannot be null");
        }         
        // The OS check runs on every call before the instance is touched, so on a non-Windows
        // os.name this overload and the two that delegate to it always throw.
        String os = System.getProperty("os.name").toLowerCase();
        if (!os.contains("win")) {
            throw new UnsupportedOperationException("MessageTransport is only supported on Windows.");
        }        

        // Double-checked locking: setup runs before startListening, so listeners are in place
        // before "connection-established" is sent. listenerId is only null-checked here and is not
        // registered unless setup does it.
        if (instance == null) {
            synchronized (MessageTransport.class) {
                if (instance == null) {
                    instance = new MessageTransport(listenerId, null, channel);

                    if (setup != null) {
                        setup.accept(instance);
                    }                    
                    instance.startListening();
                }
            }
        } else {
            // On an existing instance the channel argument is ignored and the current transport is
            // kept.
            if (setup != null) {
                setup.accept(instance);
            }
        }
        return instance;
    }    

    /**
     * Uses a NamedPipeTransport as the channel; it is used only when this call creates the
     * instance.
     */
    public static MessageTransport getInstance(String listenerId, BiConsumer<String, String> listener) {
        return getInstance(listenerId, listener, new NamedPipeTransport());
    }
    
    public static MessageTransport getInstance(String listenerId, Consumer<MessageTransport> setup) {
        return getInstance(listenerId, setup, new NamedPipeTransport());
    }

    /**
     * Returns the current instance without creating one; it throws before the first creation and
     * again after shutdownConnection.
     */
    public static MessageTransport getInstance() {
        if (instance == null) {
            throw new IllegalStateException("MessageTransport instance not initialized. Please call getInstance(String, BiConsumer) first.");
        }
        return instance;
    }    

    /**
     * Retries until it succeeds or shutdown/interrupt. On success sharedSecretKey is set; on abort
     * it stays null, which the callers check afterwards. Example: if the peer answers with a wrong
     * message type, receivePublicKey throws PipeNotFoundException, and after one backoff the loop
     * reopens the pipe and sends the key again.
     */
    private void handShake() {
        // Prevents a repeat call from replacing an established key; restartConnection clears the
        // key first so that this check does not skip the exchange.
        if (sharedSecretKey != null) {
            log.debug("Handshake already completed for pipe: {}", pipeName);
            return;
        }

        int attempt = 0;
        while (running && !Thread.currentThread().isInterrupted()) {
            try {
                log.info("Initiating handshake with pipe: {}", pipeName);

                // Step 1: Wait until the pipe can be opened
                checkForPipe();
                log.debug("Pipe {} found, sending public key", pipeName);

                // Step 2: Send our public key
                sendPublicKey();

                // Step 3: Receive the server's public key
                PublicKey publicKey = receivePublicKey();

                // Step 4: Derive AES key from the server's public key
                sharedSecretKey = deriveAESKey(publicKey);
                log.info("Handshake successful for pipe: {}. Shared secret established.", pipeName);
                return; // Success - exit the retry loop
            } catch (PipeNotFoundException e) {
                // attempt only numbers the log lines; there is no retry limit, and the loop runs
                // while running stays true.
                attempt++;
                log.warn("Handshake attempt {} failed for pipe {}: {}.", attempt, pipeName, e.getMessage());
                // Checked again before sleeping, so a shutdown does not wait out another backoff.
                if (!running || Thread.currentThread().isInterrupted()) {
                    log.debug("Aborting handshake due to shutdown/interrupt for pipe: {}", pipeName);
                    return;
                }
                try {
                    Thread.sleep(backoffMs);
                } catch (InterruptedException ie) {
                    // Restores the interrupt flag so the caller's post-handshake check sees it and
                    // stops.
                    Thread.currentThread().interrupt();
                    log.debug("Handshake sleep interrupted for pipe: {}", pipeName);
                    return;
                }
            } catch (Exception e) {
                // Also catches the RuntimeException checkForPipe throws when stopped, after which
                // running is false and this branch returns.
                attempt++;
                log.error("Unexpected error during handshake for pipe {}.", pipeName, e);
                if (!running || Thread.currentThread().isInterrupted()) {
                    return;
                }
                try {
                    Thread.sleep(backoffMs);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    return;
                }                
            }
        }
    }    

    /**
     * Does nothing when a pair already exists; a failure is rethrown as RuntimeException to the
     * constructor or to restartConnection.
     */
    private void generateKeyPair(){
        if (keyPair != null) {
            log.debug("Key pair already generated for pipe: {}", pipeName);
            return;
        }

        try {
            log.debug("Generating Diffie-Hellman key pair for pipe: {}", pipeName);
            KeyPairGenerator keyGen = KeyPairGenerator.getInstance("DH", "BC");
            keyGen.initialize(dhParams);
            keyPair = keyGen.generateKeyPair();
            log.info("Key pair generated for pipe: {}", pipeName);
        } catch (Exception e) {
            log.error("Error generating key pair for pipe: {}", pipeName, e);
            throw new RuntimeException("Error generating key pair", e);
        }        
    }

    /**
     * Sends our X.509-encoded public key, Base64-encoded, in a PipeMessage of type
     * "EMS-PublicKey". Any serialization or write failure becomes PipeNotFoundException so
     * handShake retries.
     */
    private void sendPublicKey() throws PipeNotFoundException {
        PublicKey publicKey = keyPair.getPublic();
        String publicKeyString = Base64.getEncoder().encodeToString(publicKey.getEncoded());  // Get encoded public key in Base64

        // Serialize the public key as JSON
        PipeMessage publicKeyMessage = new PipeMessage("EMS-PublicKey", publicKeyString);
        try {
            ipcTransport.writeMessage(objectMapper.writeValueAsString(publicKeyMessage));
            log.debug("Client Public Key: {}", publicKeyString);
        } catch (Exception e) {
            log.error("Error writing public key to named pipe: {}", pipeName, e);
            throw new PipeNotFoundException("Error writing public key to named pipe: " + pipeName);
        }
        log.debug("Back from writing key");
    }

    /**
     * Blocks on a single read. The reply must be a PipeMessage of type "PMS-PublicKey". Read or
     * parse failures and a wrong type all become PipeNotFoundException, which handShake retries; a
     * decoding failure of the key becomes RuntimeException, which handShake also retries.
     */
    private PublicKey receivePublicKey() throws PipeNotFoundException, JsonMappingException, JsonProcessingException {
        PipeMessage publicKeyMessage;
        try {        
            publicKeyMessage = objectMapper.readValue(ipcTransport.readMessage(), PipeMessage.class);
            log.debug("Server Key Received...");          
        } catch (Exception e) {
            log.error("Error reading public key from named pipe", e);
            throw new PipeNotFoundException("Error reading public key from named pipe: " + pipeName);
        }

        if (!publicKeyMessage.type.equals("PMS-PublicKey")) {
            log.error("Handshake not completed properly for named pipe");
            throw new PipeNotFoundException("Handshake not completed properly for pipe");
        }
        
        log.debug("Server Public Key: {}", publicKeyMessage.payload.trim());
        // The payload is trimmed before Base64 decoding because the basic decoder rejects
        // surrounding whitespace such as a trailing newline.
        byte[] publicKeyBytes = Base64.getDecoder().decode(publicKeyMessage.payload.trim());

        try {
            KeyFactory keyFactory = KeyFactory.getInstance("DH", "BC");
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKeyBytes);
            return keyFactory.generatePublic(keySpec);
        } catch (Exception e) {
            log.error("Error decoding received public key for pipe: {}", pipeName, e);
            throw new RuntimeException("Error receiving public key", e);
        }
    }

    /**
     * Runs the DH agreement between our private key and the peer's public key. The raw secret is
     * hashed with SHA-256, so the key is always 32 bytes, an AES-256 key.
     */
    private SecretKey deriveAESKey(PublicKey publicKey) {
        try {
            log.debug("Deriving AES key from shared secret for pipe: {}", pipeName);
            KeyAgreement keyAgreement = KeyAgreement.getInstance("DH", "BC");
            keyAgreement.init(keyPair.getPrivate());
            keyAgreement.doPhase(publicKey, true);           
            byte[] sharedSecret = keyAgreement.generateSecret();
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            
            // Hash the shared secret to derive a 256-bit AES key
            byte[] aesKey = sha256.digest(sharedSecret);
            log.debug("aeskey length: {}, IV length {}", aesKey.length, IV_SIZE);
            log.info("AES key derived for pipe: {}", pipeName);
            return new SecretKeySpec(aesKey, "AES");
        } catch (Exception e) {
            log.error("Error deriving AES key for pipe: {}", pipeName, e);
            throw new RuntimeException("Error deriving AES key", e);
        }
    }    

    /**
     * Expects Base64 of IV followed by ciphertext and 16-byte tag. Example: 40 decoded bytes give
     * a 12-byte IV and 28 bytes for GCM, 12 of them plaintext. A bad tag, short input or missing
     * key becomes PipeNotFoundException, which the listener loop answers with restartConnection.
     */
    String decryptPipeMessage(String encryptedMessage)  throws PipeNotFoundException{
        try {
            log.debug("Decrypting message from pipe: {}", pipeName);
            log.debug("Encrypted Message Received: {}", encryptedMessage);
            byte[] ivAndCiphertext = Base64.getDecoder().decode(encryptedMessage);

            byte[] iv = new byte[IV_SIZE];
            System.arraycopy(ivAndCiphertext, 0, iv, 0, IV_SIZE);

            byte[] ciphertext = new byte[ivAndCiphertext.length - IV_SIZE];
            System.arraycopy(ivAndCiphertext, IV_SIZE, ciphertext, 0, ciphertext.length);

            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding", "BC");
            cipher.init(Cipher.DECRYPT_MODE, sharedSecretKey, new GCMParameterSpec(128, iv));
            // Bytes become text in the platform default charset, the same charset
            // encryptPipeMessage uses to turn text into bytes.
            String result = new String(cipher.doFinal(ciphertext));
            log.debug("Message decrypted from pipe: {}", pipeName);
            log.debug("Decrypted Message: {}", result);
            return result;
        } catch (Exception e) {
            log.error("Error decrypting message from named pipe: {}", pipeName, e);
            throw new PipeNotFoundException("Error decrypting message from named pipe: " + pipeName);
        }
    }

    /**
     * Output is Base64 of IV, ciphertext and 128-bit tag. Example: a 5-byte message gives 12 + 5 +
     * 16 = 33 bytes, which is 44 Base64 characters.
     */
    String encryptPipeMessage(String message) throws PipeNotFoundException {
        try {
            log.debug("Encrypting message for pipe: {}", pipeName);
            log.debug("Message: {}", message);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding", "BC");

            byte[] iv = new byte[IV_SIZE];
            // A fresh random IV for every message, since GCM must never reuse an IV with the same
            // key.
            new SecureRandom().nextBytes(iv); // Generate a random IV

            cipher.init(Cipher.ENCRYPT_MODE, sharedSecretKey, new GCMParameterSpec(128, iv));
            byte[] encryptedBytes = cipher.doFinal(message.getBytes());

            // Combine IV and encrypted data
            byte[] ivAndCiphertext = new byte[iv.length + encryptedBytes.length];
            System.arraycopy(iv, 0, ivAndCiphertext, 0, iv.length);
            System.arraycopy(encryptedBytes, 0, ivAndCiphertext, iv.length, encryptedBytes.length);

            String result = Base64.getEncoder().encodeToString(ivAndCiphertext);
            log.debug("Message encrypted for pipe: {}", pipeName);
            log.debug("Encrypted Message to Send: {}", result);
            return result;
        } catch (Exception e) {
            log.error("Error encrypting message for named pipe: {}", pipeName, e);
            throw new PipeNotFoundException("Error encrypting message for named pipe: " + pipeName + e.getLocalizedMessage());
        }
    }

    /**
     * Encrypts now with the current key and only queues the result; the listener thread writes it
     * later. offer on this unbounded queue does not block.
     */
    public void writeEncryptedMessage(String message) throws PipeNotFoundException {
        log.debug("Queueing message for encryption and sending on pipe: {}", pipeName);
        outgoingQueue.offer(encryptPipeMessage(message));
    }


    /**
     * Tries open once per backoffMs and swallows each failure. It returns only after a successful
     * open; otherwise it throws RuntimeException once running is false or the thread is
     * interrupted.
     */
    protected void checkForPipe() {
        // Retry opening the pipe until it succeeds or the transport stops
        while (running && !Thread.currentThread().isInterrupted()) {
            try {
                ipcTransport.open(pipeName);            
                return; // Pipe found, exit the loop
            } catch (Exception e) {
                // Pipe not available yet; wait before retrying
            }
            // Use backoff between attempts
            try {
                Thread.sleep(backoffMs);
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
                throw new RuntimeException("Thread interrupted while waiting for pipe", ie);
            }
        }
        if (Thread.currentThread().isInterrupted()) {
            throw new RuntimeException("Interrupted while waiting for pipe");
        }
        throw new RuntimeException("Stopped while waiting for pipe");
    }

    /**
     * Ids are unique: a repeat id throws, and a null id or listener is rejected by
     * ConcurrentHashMap with NullPointerException.
     */
    public void addListener(String listenerId, BiConsumer<String, String> listener) {
        if (this.listeners.containsKey(listenerId)) {
            log.warn("Listener with ID {} already exists for pipe: {}", listenerId, pipeName);
            throw new IllegalArgumentException("Listener with ID " + listenerId + " already exists for pipe: " + pipeName);
        }
        this.listeners.put(listenerId, listener);
    }   
    
    public void removeListener(String listenerId) {
        this.listeners.remove(listenerId);
    }

    /**
     * The alive check stops a second listener thread from starting on the same instance.
     */
    private void startListening() {
        if (listenerThread != null && listenerThread.isAlive()) {
            log.debug("Listener thread already running for pipe: {}", pipeName);
            return;
        }
        // Set before the thread starts, because handShake and checkForPipe loop only while running
        // is true.
        running = true;
        log.info("Starting listener thread for pipe: {}", pipeName);
        listenerThread = new Thread(() -> {
            handShake(); // Blocks until the pipe is available and the handshake is done

            // handShake returns without a key only on shutdown or interrupt, so the thread exits
            // without sending any event.
            if (!running || Thread.currentThread().isInterrupted() || sharedSecretKey == null) {
                log.info("Handshake aborted; listener thread exiting for pipe: {}", pipeName);
                return;
            }

            // Only the listeners registered at this moment receive the "connection-established"
            // event.
            for (BiConsumer<String, String> listener : listeners.values()) {
                listener.accept("connection-established", "Handshake completed successfully for pipe: " + pipeName);
            }

            // Each pass sends at most one queued message and reads at most one incoming one,
            // sleeping backoffMs only if neither happened. Example: three queued messages and no
            // input take three passes with no sleep.
            while (running) {
                boolean shouldSleep = true;
                try {
                    String toSend = outgoingQueue.poll();
                    if (toSend != null) {
                        shouldSleep = false;
                        log.debug("Writing outgoing message to pipe: {}", pipeName);
                        String message = toSend;
                        // The write runs on the common pool so this thread can wait on it with a
                        // timeout.
                        CompletableFuture<Void> writeFuture = CompletableFuture.runAsync(() -> {
                            try {
                                ipcTransport.writeMessage(message);
                            } catch (IOException e) {
                                throw new UncheckedIOException(e);
                            }
                        });

                        try {
                            // Write with timeout
                            writeFuture.get(1500, TimeUnit.MILLISECONDS);
                        } catch (TimeoutException e) {
                            log.warn("Write operation timed out for pipe: {}", pipeName);
                            writeFuture.join();
                        } catch (ExecutionException e) {
                            log.error("Error occurred during write operation for pipe: {}", pipeName, e);
                            // ExecutionException wraps the UncheckedIOException thrown by the
                            // write task.
                            restartConnection();
                        } catch (InterruptedException e) {
                            log.info("Write operation interrupted for pipe: {}", pipeName);
                            Thread.currentThread().interrupt();
                        }                        
                    }

                    // With the interface's default isDataAvailable, which returns false, this
                    // branch never reads.
                    if (ipcTransport.isDataAvailable()) {
                        shouldSleep = false;
                        String incomingMessage = ipcTransport.readMessage();
                        if (incomingMessage != null) {
                            String json = decryptPipeMessage(incomingMessage);
                            // Each message is decrypted and then parsed as JSON; asText turns
                            // non-string type or payload values into text.
                            JsonNode jsonNode = objectMapper.readTree(json);
                            String type = jsonNode.has("type") ? jsonNode.get("type").asText() : null;
                            String payload = jsonNode.has("payload") ? jsonNode.get("payload").asText() : null;
                            if (type == null || payload == null) {
                                log.error("Message from pipe missing type and/or payload: {}", incomingMessage);
                                // Skips this pass's sleep; the malformed message is dropped.
                                continue;
                            }
                            log.debug("Received a message of type: {} with content: {}", type, payload);
                            for (Map.Entry<String,  BiConsumer<String, String>> entry : listeners.entrySet()) {
                                String listenerId = entry.getKey();
                                BiConsumer<String, String> listener = entry.getValue();
                                // Each listener is guarded separately so one that throws does not
                                // stop the others.
                                try {
                                    listener.accept(type, payload);
                                } catch (Exception e) {
                                    log.error("Error notifying listener {} for pipe: {}", listenerId, pipeName, e);
                                }
                            }
                        }
                    }

                    if (shouldSleep) {
                        Thread.sleep(backoffMs);
                    }

                } catch (JsonMappingException e) {
                    log.error("Error mapping JSON in IPC I/O thread for pipe: {}", pipeName, e);
                } catch (IOException e) {
                    log.error("I/O error in IPC I/O thread for pipe: {}", pipeName, e);
                    restartConnection();
                } catch (InterruptedException e) {
                    // Interruption during the sleep ends the thread and marks the transport
                    // stopped.
                    log.info("IPC I/O thread interrupted for pipe: {}", pipeName);
                    Thread.currentThread().interrupt();
                    // Exit loop on interruption (already interrupted)
                    running = false;
                    return;
                } catch (Exception e) {
                    log.error("Error in IPC I/O thread for pipe: {}", pipeName, e);
                    restartConnection();                    
                }
            }
            log.info("Listener thread stopped for pipe: {}", pipeName);
        });
        listenerThread.setDaemon(true);
        listenerThread.start();
    }

    /**
     * Used for connection restart after a fault.
     */
    private void restartConnection() {
        // During shutdown no reconnect is tried and no events are sent.
        if (!running) {
            log.debug("Skipping reconnect: transport is stopping for pipe: {}", pipeName);
            return;
        }        
        log.warn("Restarting connection for pipe: {}", "Pipe state will be reset.");

        for (Map.Entry<String, BiConsumer<String, String>> entry : listeners.entrySet()) {
            try {
                entry.getValue().accept("connection-lost", "connection with server lost. Attempting connection restart.");
            } catch (Exception e) {
                log.error("Error notifying listener {} for pipe: {}", entry.getKey(), pipeName, e);
            }
        }

        // Close the channel and make sure a key pair exists.
        try {
            ipcTransport.close();
        } catch (Exception e) {
            // ignore
        }
        
        // Clearing the key makes handShake redo the exchange instead of returning early.
        sharedSecretKey = null;        
        // A no-op unless the pair was cleared, so normally the same key pair is offered again.
        generateKeyPair();

        // Handshake blocks until the pipe can be opened again.
        handShake();

        // Clear the outgoing queue after the reconnect attempt.
        outgoingQueue.clear();

        if (!running || Thread.currentThread().isInterrupted() || sharedSecretKey == null) {
            log.warn("Reconnect aborted or failed for pipe: {}", pipeName);
            return;
        }        

        for (Map.Entry<String, BiConsumer<String, String>> entry : listeners.entrySet()) {
            try {
                entry.getValue().accept("connection-reestablished", "Connection with server reestablished.");
            } catch (Exception e) {
                log.error("Error notifying listener {} for pipe: {}", entry.getKey(), pipeName, e);
            }
        }
    }


    /**
     * Clears running first so the loops stop, then interrupts to wake sleeps. It then closes the
     * channel and drops keys, listeners, queued messages and the singleton. A later getInstance
     * therefore builds a fresh instance with a new key pair.
     */
    public void shutdownConnection() {
        running = false;

        if (listenerThread != null) {
            log.info("Stopping listener thread for pipe: {}", pipeName);
            listenerThread.interrupt();
            try {
                // Waits at most 2 s; the thread is a daemon, so if it is still blocked it does not
                // keep the JVM alive.
                listenerThread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            listenerThread = null;
        }

        try {
            ipcTransport.close();
        } catch (Exception e) {
            // ignore
        }  

        sharedSecretKey = null;
        keyPair = null;   
        log.info("Pipe closed for pipe: {}", pipeName);
        listeners.clear();
        outgoingQueue.clear();
        // Lets the next getInstance with a listener create and start a new transport.
        instance = null;        
    }
}
