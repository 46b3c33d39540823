package com.rentazo.settingsdata.layoutreader;

import java.util.List;

/**
 * What a batch report is run with: whether it may change settings, the users it covers, the name
 * its output file starts with, and for the layout counter the window counter (null when none was
 * built).
 */
public interface LR_BatchInterface {

	boolean isReadOnly();

	List<LR_UserDomain> getUserDomainList();

	String getOutputFileName();

	LR_WindowCounter getWindowCounterInstance();
}
