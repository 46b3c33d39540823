/*
 * Root of the account tree, whose message is a single shared OEMessageAccountRoot and which has no
 * account number of its own.
 */
package com.rentazo.fa.data.oe.account;

import com.rentazo.fa.data.oe.OEMessageAccountRoot;

/**
 * <P>
 * <DL>
 * <DT><B>Description </B><DD>special <code>AccountNode</code> that is at the top of the fake account tree.</DL></DD>
 */
public class RootAccountNode extends AccountNode
{
    /**
     * Created once per class load; if construction throws, the stack trace is printed and every
     * root node gets a null message.
     */
    private static final OEMessageAccountRoot ROOT_MESSAGE_ACCOUNT = createRootNodeAccount();

    public RootAccountNode(boolean keepSorted)
    {
        // Depth -1 places the root above the user nodes, and ROOT_NAME fills the long name,
        // display name and full path.
        super(-1, OEMessageAccountRoot.ROOT_NAME, OEMessageAccountRoot.ROOT_NAME, OEMessageAccountRoot.ROOT_NAME, keepSorted);
        setMessage(ROOT_MESSAGE_ACCOUNT);
    }

    @Override
    public int getAccountNumber()
    {
        // Callers must not ask the root for an account number; this call always throws.
        throw new UnsupportedOperationException(getClass().getSimpleName() + " does not have an account number.");
    }

    private static OEMessageAccountRoot createRootNodeAccount()
    {
        try
        {
            return new OEMessageAccountRoot(OEMessageAccountRoot.ROOT_NAME);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }
}
