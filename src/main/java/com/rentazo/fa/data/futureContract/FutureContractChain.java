package com.rentazo.fa.data.futureContract;

import com.rentazo.fa.data.SymbolData;

import java.util.ArrayList;
import java.util.List;

/**
 * The contracts of a futures issuer on an exchange, earliest expiry first.
 */
public class FutureContractChain {

    private final String issuer;
    private final int exchange;
    private final List<FutureContractData> contracts = new ArrayList<FutureContractData>();

    public FutureContractChain(String issuer, int exchange) {
        this.issuer = issuer;
        this.exchange = exchange;
    }

    public String getIssuer() {
        return issuer;
    }

    public int getExchange() {
        return exchange;
    }

    public synchronized void add(FutureContractData contract) {
        contracts.add(contract);
    }

    /**
     * @return the contract at the place, null outside the chain
     */
    public synchronized FutureContractData getContract(int index) {
        return index >= 0 && index < contracts.size() ? contracts.get(index) : null;
    }

    /**
     * @return the contract the symbol is, null when it is none of the chain's
     */
    public synchronized FutureContractData getContract(SymbolData symbolData) {
        if (symbolData == null) {
            return null;
        }
        final String subscribed = symbolData.getSubscribedSymbolString();
        final String display = symbolData.getDisplaySymbolString();
        for (FutureContractData contract : contracts) {
            if (contract.getSubscribeSymbolString().equalsIgnoreCase(subscribed)
                    || (contract.getSymbol().equalsIgnoreCase(display)
                            && (contract.getExchange() <= 0 || contract.getExchange() == symbolData.getExchangeInt()))) {
                return contract;
            }
        }
        return null;
    }

    /**
     * @return the first contract, null for an empty chain
     */
    public FutureContractData getFrontContract() {
        return getContract(0);
    }

    /**
     * @return the contract that expires next after the one given, null at the end of the chain
     */
    public synchronized FutureContractData getNextContract(FutureContractData contract) {
        final int index = contracts.indexOf(contract);
        return index < 0 ? null : getContract(index + 1);
    }

    /**
     * @return the contract that expires before the one given, null at the front of the chain
     */
    public synchronized FutureContractData getPrevContract(FutureContractData contract) {
        final int index = contracts.indexOf(contract);
        return index < 0 ? null : getContract(index - 1);
    }

    /**
     * Adds to the list the contracts that follow one another from the place given, at most count
     * of them.
     */
    public synchronized void getPack(List<FutureContractData> pack, int startIndex, int count) {
        for (int i = Math.max(0, startIndex); i < contracts.size() && i < startIndex + count; i++) {
            pack.add(contracts.get(i));
        }
    }

    /**
     * Adds to the list the contracts of the color pack.
     */
    public synchronized void getColorPack(int packNumber, List<FutureContractData> pack) {
        for (FutureContractData contract : contracts) {
            if (contract.getColorPackNumber() == packNumber) {
                pack.add(contract);
            }
        }
    }

    /**
     * Adds to the list the quarterly contracts (March, June, September, December) of the color
     * pack.
     */
    public synchronized void getColorPackQuarterly(int packNumber, List<FutureContractData> pack) {
        for (FutureContractData contract : contracts) {
            if (contract.getColorPackNumber() == packNumber && contract.getExpireMonth() % 3 == 0) {
                pack.add(contract);
            }
        }
    }

    @Override
    public synchronized String toString() {
        return issuer + "@" + exchange + " " + contracts;
    }
}
