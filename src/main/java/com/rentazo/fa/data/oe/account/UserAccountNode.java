/*
 * Tree node for one user account, carrying a positive account number and acting as a leaf unless
 * its account message is a group.
 */
package com.rentazo.fa.data.oe.account;

import com.rentazo.fa.data.oe.OEMessageAccountGroup;

/**
 * Special <code>AccountNode</code> that holds user accounts. These are leaf nodes unless the account is a group.
 */
public class UserAccountNode extends AccountNode
{
    private final int accountNumber;

    public UserAccountNode(int depthIndex, String longName, String displayName, String fullPath, boolean keepSorted, int accountNumber)
    {
        super(depthIndex, longName, displayName, fullPath, keepSorted);

        // Rejects zero and negative values, so getAccountNumber always returns at least 1.
        if (accountNumber <= 0)
        {
            throw new IllegalArgumentException("accountNumber cannot be less than 1.");
        }
        this.accountNumber = accountNumber;
    }

    @Override
    public boolean isLeaf()
    {
        // Decided on each call from the current messageAccount. The node becomes a branch once a
        // group message is set, and a null messageAccount makes it a leaf.
        if (messageAccount instanceof OEMessageAccountGroup)
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    @Override
    public int getAccountNumber()
    {
        return accountNumber;
    }
}
