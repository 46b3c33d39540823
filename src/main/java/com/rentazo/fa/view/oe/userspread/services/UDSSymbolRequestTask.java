/*
 * Resolves a UDSSymbolRequest into a subscribable symbol string by a round trip to the server.
 * sendRequestSymbol builds a binary buffer of tagged fields and sends it through the master user's
 * current server connection, passing this task as the callback. The reply arrives in
 * userSpreadResponse, which either parses out a symbol and exchange or maps the error code to a
 * status. Both paths write the outcome into the request, then dispose the task and notify the
 * RequestCompleteListener on another thread. The disposed flag guards every entry point, so
 * nothing happens after completion.
 */
package com.rentazo.fa.view.oe.userspread.services;

import com.rentazo.connection.ServerConstants;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.UserSpreadSymbolListener;
import com.rentazo.fa.event.RequestCompleteListener;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.oe.userspread.UserSpreadUtils;
import com.rentazo.fa.view.oe.userspread.data.UserSpreadStatus;
import com.rentazo.util.ByteSwap;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

public class UDSSymbolRequestTask implements UserSpreadSymbolListener {

    private UDSSymbolRequest request = null;
    private RequestCompleteListener<UDSSymbolRequest> listener = null;
    private byte[] queryBytes = null;
    /**
     * Set once by dispose; every public entry point and notify method checks it first.
     */
    private AtomicBoolean disposed = new AtomicBoolean(false);
    /**
     * Set true just before the request is sent and cleared when a response arrives.
     */
    private AtomicBoolean needsUnsubscribe = new AtomicBoolean(false);

    UDSSymbolRequestTask(UDSSymbolRequest request, RequestCompleteListener<UDSSymbolRequest> listener) {
        this.request = request;
        this.listener = listener;
    }

    /**
     * compareAndSet makes the teardown run once. Because the fields are nulled here, later calls
     * must return early on the disposed check before they touch them.
     */
    public void dispose() {
        if (this.disposed.compareAndSet(false, true)) {
            unsubscribe();
            this.request = null;
            this.listener = null;
            this.queryBytes = null;
        }
    }

    private void unsubscribe() {
        if (this.needsUnsubscribe.compareAndSet(false, true)) {
            // need to unsubscribe;
        }
    }

    public void sendRequestSymbol() {
        if (disposed.get()) {
            return;
        }

        // The request is reset to no error and MD_PENDING before each send, so a reader sees the
        // pending state rather than an earlier result.
        request.setError(0, null);
        request.setStatus(UserSpreadStatus.MD_PENDING);
        needsUnsubscribe.set(false);

        // The buffer is built on the first send and cached in queryBytes, so a repeated send
        // reuses the same bytes.
        byte[] requestBytes = queryBytes;
        if (requestBytes == null) {

            // Construct The Data Buffer
            ByteArrayOutputStream out = null;
            try {
                out = new ByteArrayOutputStream();

                // Each field is written as a 4-byte FID, a 4-byte size, then the value. These
                // three arrays are reused for every field.
                byte[] fidBytes = new byte[4];
                byte[] sizeBytes = new byte[4];
                byte[] dataTypeBytes = new byte[4];

                // Query Version
                ByteSwap.INT2BA(2480, fidBytes, 0);
                ByteSwap.INT2BA(4, sizeBytes, 0);
                ByteSwap.INT2BA(0, dataTypeBytes, 0);
                out.write(fidBytes);
                out.write(sizeBytes);
                out.write(dataTypeBytes);

                // FIELD_TICKER
                byte[] tickerBytes = Util.createNullTerminatedByteArray(request.getDatafeedID());
                ByteSwap.INT2BA(2481, fidBytes, 0);
                // The size written for the ticker is the length of its null-terminated byte array,
                // not the 4 used by the integer fields.
                ByteSwap.INT2BA(tickerBytes.length, sizeBytes, 0);
                out.write(fidBytes);
                out.write(sizeBytes);
                out.write(tickerBytes);

                // FIELD_EXCHANGE
                ByteSwap.INT2BA(2482, fidBytes, 0);
                ByteSwap.INT2BA(4, sizeBytes, 0);
                ByteSwap.INT2BA(request.getExchange(), dataTypeBytes, 0);
                out.write(fidBytes);
                out.write(sizeBytes);
                out.write(dataTypeBytes);

                // FIELD_END_OF_QUERY
                ByteSwap.INT2BA(2490, fidBytes, 0);
                ByteSwap.INT2BA(4, sizeBytes, 0);
                ByteSwap.INT2BA(-1095713094, dataTypeBytes, 0);
                out.write(fidBytes);
                out.write(sizeBytes);
                out.write(dataTypeBytes);

                // Example: with a ticker array of N bytes the buffer holds 12 + 8 + N + 12 + 12 =
                // 44 + N bytes, so N = 6 gives 50.
                requestBytes = out.toByteArray();

                // Set The Buffer Size
                int totalLen = requestBytes.length;

                // Place The Total Length Into The Buffer
                ByteSwap.INT2BA(totalLen, requestBytes, 8);
                // The total length is written into the first field's value slot at offset 8,
                // replacing the 0 written there earlier, and only then is the buffer cached.
                queryBytes = requestBytes;
            } catch (Exception e) {
                // On a build failure nothing is sent and queryBytes stays null, so the next send
                // tries to build the buffer again. The request is marked MD_ERROR with code -1.
                requestBytes = null;
                notifyError(UserSpreadStatus.MD_ERROR, -1, "symbol request for [" + request.getDatafeedID() + "] error creating request: " + e.getMessage());
                StringOut.printException(e);
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception e) {
                        // ignore, just want to close the output stream
                    }
                }
            }

        }
        if (requestBytes != null) {
            needsUnsubscribe.set(true);
            UserSpreadUtils.println("Sending UserSpreadSymbolRequest for " + request.getDatafeedID() + " " + request.getExchange());
            UserData.getMasterUser().getCurrentServerConnection().sendUserSpreadSymbolRequest(requestBytes, this);
        }
    }

    @Override
    public void userSpreadResponse(int errorCode, byte[] results) {
        if (disposed.get()) {
            return;
        }

        needsUnsubscribe.set(false);
        if (errorCode == 0) {
            handleSuccessResponse(results);
        } else if (errorCode == 8219) {
            notifyError(UserSpreadStatus.MD_EXPIRED, errorCode, "symbol request for [" + request.getDatafeedID() + "] timed out");
        } else if (errorCode == 261 || errorCode == 8207) {
            notifyError(UserSpreadStatus.MD_ERROR, errorCode, "symbol service not available");
        } else {
            notifyError(UserSpreadStatus.MD_ERROR, errorCode, "symbol request for [" + request.getDatafeedID() + "] error: " + ServerConstants.getNameOfError(errorCode));
        }
    }

    private void handleSuccessResponse(byte[] results) {
        if (disposed.get()) {
            return;
        }

        if (results != null && results.length > 0) {
            // Parse The Symbol Response Buffer
            String symbol = null;
            int exchange = 0;
            try {
                int index = 0;
                // The loop stops at FID 2490 before any size is read, or when fewer than 4 bytes
                // remain. It skips the values of 2480, 2481 and unknown FIDs. A size that runs
                // past the array throws, which is reported below as MD_ERROR with code -1.
                while (index <= results.length - 4) {
                    int fid = ByteSwap.BA2INT(results, index);
                    index += 4;
                    if (fid == 2490) {
                        break;
                    }
                    int size = ByteSwap.BA2INT(results, index);
                    index += 4;
                    switch (fid) {
                    case 2480: {
                        index += size;
                        break;
                    }
                    case 2481: {
                        index += size;
                        break;
                    }
                    case 2483: {
                        // Reads size - 1 bytes and leaves out the value's last byte, decoding with
                        // the platform default charset. For example, a size of 5 gives a
                        // 4-character string.
                        symbol = new String(results, index, (size - 1));
                        index += size;
                        break;
                    }
                    case 2482: {
                        exchange = ByteSwap.BA2INT(results, index);
                        index += size;
                        break;
                    }
                    default: {
                        UserSpreadUtils.println("symbol response had unknown FID: " + fid);
                        index += size;
                    }
                    }
                }
            } catch (Exception e) {
                notifyError(UserSpreadStatus.MD_ERROR, -1, "symbol - error reading response: " + e.getMessage());
                StringOut.printException(e);
                return;
            }
            // yippee, we have the symbol
            String symbolSubscribeString = null;
            // A missing or empty symbol still leads to notifySuccess, with a null subscribe string
            // and MD_COMPLETE status.
            if (symbol != null && !symbol.isEmpty()) {

                // Convert The Symbol Into Its Dense Form.
                SymbologyInfo info = new SymbologyInfo(symbol);
                // An exchange of 0 or less, including a reply with no 2482 field, is not passed to
                // SymbologyInfo.
                if (exchange > 0) {
                    info.setExchangeCode(exchange); // this will be the dense code
                }
                info.updateSubscribedString();
                symbolSubscribeString = info.getSubscribedString();
            }
            notifySuccess(symbolSubscribeString);
        } else {
            // Null or zero-length results count as an error, not as an empty success.
            notifyError(UserSpreadStatus.MD_ERROR, -1, "symbol request for [" + request.getDatafeedID() + "] error : server returned invalid results");
        }
    }

    private void notifyError(UserSpreadStatus status, int errorCode, String errorMessage) {
        if (disposed.get()) {
            return;
        }

        request.setError(errorCode, errorMessage);
        // Any earlier symbol is cleared so a failed request never carries a stale result. The code
        // is logged in hex: 8219 appears as 0x201b and -1 as 0xffffffff.
        request.setSymbol(null);
        request.setStatus(status);
        UserSpreadUtils.println(errorMessage + " - [0x" + Integer.toHexString(errorCode) + "]");
        notifyRequestComplete();
    }

    private void notifySuccess(String symbolSubscribeString) {
        if (disposed.get()) {
            return;
        }

        request.setError(0, null);
        request.setSymbol(symbolSubscribeString);
        request.setStatus(UserSpreadStatus.MD_COMPLETE);
        UserSpreadUtils.println("symbol request for [" + request.getDatafeedID() + "] resolved to " + symbolSubscribeString);
        notifyRequestComplete();
    }

    /**
     * The callback runs asynchronously on the common pool. The request and listener are read into
     * locals before dispose() nulls them, and the listener receives the request together with its
     * error code. Any response after that point is ignored because the task is already disposed.
     */
    private void notifyRequestComplete() {
        // Dispose this task and notify the listener asynchronously
        CompletableFuture.runAsync(() -> {

            UDSSymbolRequest tmpRequest = request;
            RequestCompleteListener<UDSSymbolRequest> tmpListener = listener;
            dispose();

            if (tmpListener != null) {
                tmpListener.handleRequestComplete(tmpRequest, tmpRequest.getErrorCode());
            }
        });
    }

}
