/*
 * Keeps one shared, cached list of company names and refreshes it from the server on request.
 * requestCompanyNames stores a single pending listener, sends a company-names query through
 * OneShotOEQueryService with this object as the callback, and returns the cached list at once.
 * When the reply arrives, onSuccess turns its fields into display strings, hands them to the
 * pending listener once and clears it, then replaces the cache. When the connection is down,
 * nothing is sent and only the cached list is returned.
 */
package com.rentazo.fa.view.tm.data;

import akka.japi.Option;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.FutureCallback;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.account.AccountNode;
import com.rentazo.fa.data.tm.symbol.actor.OneShotOEQueryService;
import com.rentazo.fa.view.oe.acct.data.AccountModel;
import com.rentazo.fa.view.oe.acct.data.AccountModelAdapter;
import com.rentazo.util.StringOut;

import java.util.Collection;
import java.util.List;

public class CompanyNameCollection
implements FutureCallback<OEMessage>{

    /**
     * Holder class: the instance is built the first time getInstance touches LazyInstance, and JVM
     * class initialisation makes that creation happen once across threads.
     */
    private static final class LazyInstance{
        static final CompanyNameCollection instance = new CompanyNameCollection();
    }

    public static CompanyNameCollection getInstance(){
        return LazyInstance.instance;
    }

    /**
     * Starts empty, so callers get an empty list until the first reply; it is replaced as a whole
     * and never modified in place.
     */
    private ImmutableList<String> companyNames = ImmutableList.of();
    /**
     * Holds only one pending listener; a second request made before the reply overwrites the first
     * listener, so only the latest one is told.
     */
    private Option<CompanyNameUpdateListener> requestListenerOption = Option.none();


    //request subscriber
    @Override
    public void onSuccess(final OEMessage result){
        // Collects every field with number 4353 in the reply and copies them so the transform
        // below works on a stable list.
        final List<OEField> companyNameFields = ImmutableList.copyOf(result.findFieldsVector(4353));
        //noinspection UnstableApiUsage,UnstableApiUsage,UnstableApiUsage
        final ImmutableList<String> newCompanyNames =
                ImmutableList.copyOf(Lists.transform(companyNameFields, new CompanyFieldAsString()));

        // The listener is called once and then cleared, so a later reply does not reach it again
        // unless it is passed in with a new request.
        if (requestListenerOption.isDefined()) {
            final CompanyNameUpdateListener listener = requestListenerOption.get();
            listener.updateCompanyNames(newCompanyNames);

            requestListenerOption = Option.none();
        }

        // The cache is swapped after the listener runs, so getCompanyNames still returns the old
        // list while the listener is being called.
        companyNames = newCompanyNames;
    }

    /**
     * On failure only the message is printed: the cache is kept and the pending listener stays
     * stored.
     */
    public void onFailure(final Throwable t) {
        StringOut.println(t.getMessage());
    }

    public List<String> getCompanyNames(){
        return companyNames;
    }

    /**
     * The returned list is the cache as it stands before this request; the fresh names reach the
     * caller only through requestListener.
     */
    public ImmutableList<String> requestCompanyNames(final CompanyNameUpdateListener requestListener){

        // While disconnected, the listener is not stored and will not be called.
        if (!OEServerConnection.isConnected())
            return companyNames;

        requestListenerOption = Option.option(requestListener);

        final OEMessage message =
                OEServerConnectionImpl.createRequestCompanyNamesMessage();

        OneShotOEQueryService.requestData(message, this).execute();

        return companyNames;
    }

    /**
     * Lists.transform uses this to map each OEField to its display string.
     */
    static class CompanyFieldAsString implements com.google.common.base.Function<OEField, String> {
        @Override
        public String apply(final OEField input) {
            return input.getDisplayString();
        }
    }

    public interface CompanyNameUpdateListener {
        void updateCompanyNames(List<String> names);
    }

    /**
     * Demo: once accounts arrive, it requests names, prints the cached list with "-->" and later
     * the reply's names with "~~>".
     */
    public static void main(String...args){

        final AccountModel accountModel = new AccountModel();
        accountModel.addAccountModelListener(new AccountModelAdapter(){
            @SuppressWarnings("Duplicates")
            @Override
            public void accountsReceived(final Collection<AccountNode> receivedAccountNodes) {
                final List<String> companyNames =
                        CompanyNameCollection.getInstance().requestCompanyNames(new CompanyNameUpdateListener() {
                    @Override
                    public void updateCompanyNames(final List<String> companyNames) {
                        for (final String companyName : companyNames) {
                            System.out.println("~~>" + companyName);
                        }
                    }
                });

                for (final String companyName : companyNames) {
                    System.out.println("-->" + companyName);
                }

            }
        });
    }
}
