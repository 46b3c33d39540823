/*
 * Holds the settings for one layout-reader batch run: the read-only flag, the user list, the
 * output file name and an optional window counter. It returns them through the LR_BatchInterface
 * getters.
 */
package com.rentazo.fa.view.settingsdata.layoutreader;

import com.rentazo.settingsdata.layoutreader.LR_BatchInterface;
import com.rentazo.settingsdata.layoutreader.LR_UserDomain;
import com.rentazo.settingsdata.layoutreader.LR_WindowCounter;

import java.util.List;

public class LR_BatchInterfaceImpl implements LR_BatchInterface {
    private final boolean readOnly;

    private final List<LR_UserDomain> userList;

    private final String outputFileName;

    private final LR_WindowCounter windowCounter;

    public LR_BatchInterfaceImpl(final boolean readOnly, final List<LR_UserDomain> userList, final String outputFileName, final boolean createWindowCounter) {
        this.readOnly = readOnly;
        this.userList = userList;
        this.outputFileName = outputFileName;
        // The window counter is built only on request, from the same flag, users and file name;
        // otherwise it stays null.
        this.windowCounter = createWindowCounter ? new LR_WindowCounter(readOnly, userList, outputFileName) : null;
    }

    @Override
    public boolean isReadOnly() {
        return readOnly;
    }

    @Override
    public List<LR_UserDomain> getUserDomainList() {
        return userList;
    }

    @Override
    public String getOutputFileName() {
        return outputFileName;
    }

    @Override
    public LR_WindowCounter getWindowCounterInstance() {
        // Null unless the constructor was asked to create a window counter.
        return windowCounter;
    }

}
