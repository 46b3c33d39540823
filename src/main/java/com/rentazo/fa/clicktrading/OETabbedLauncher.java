/*
 * Opens a click-trading order-entry view as a new tab in an already showing order-entry frame. If
 * no frame qualifies, it falls back to the standalone ticket launcher. A frame qualifies when its
 * master view's current view has a toolbar with the push pin available and the frame has a
 * non-null tabbed panel; both checks scan WindowManager's showing frames. Adding a tab builds a
 * master view from the data and installs it on the frame. It then appends and selects a new tab
 * and applies the initial view and defaults. Last come any saved default layout and the
 * asynchronous click-trading defaults.
 */
package com.rentazo.fa.clicktrading;

import com.google.common.base.Optional;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NTabbedPanel;
import com.rentazo.fa.view.WindowManager;
import com.rentazo.fa.view.oe.OEMasterView;
import com.rentazo.fa.view.oe.OEParentFrame;
import com.rentazo.fa.view.oe.OEToolBar;
import com.rentazo.fa.view.util.ClickTradingData;
import com.rentazo.fa.view.util.ClickTradingUtil;

import java.util.Iterator;

public class OETabbedLauncher implements ClickTradingLauncher {

	private final ClickTradingData data;

	/**
	 * do not use this to construct, obtain a launcher through the ClickTradingLauncherUtil class
	 */
	OETabbedLauncher(final ClickTradingData data) {
		// Stores data without a null check; ClickTradingLauncherUtil's builders perform that
		// check.
		this.data = data;
	}

	@Override
	public void launch() {
		// hasTabbedOEFrame and addOETab scan the showing frames separately. If no frame passes
		// addOETab's test at that moment, it finishes without opening anything.
		if (hasTabbedOEFrame()) {
			addOETab();
		}
		else {
			launchNewTabbedFrame();
		}
	}

	private void addOETab() {
		final WindowManager windowManager = WindowManager.getInstance();
		NTabbedPanel tabbedPanel;
		final Iterator<MainFrame> iterator = windowManager.getShowing().iterator();
		while (iterator.hasNext()) {
			final MainFrame frame = iterator.next();
			// The first qualifying frame in iteration order gets the tab. The return below stops
			// the scan after one attempt, even if that attempt failed.
			if (frame instanceof OEParentFrame) {
				final OEParentFrame oeParentFrame = ((OEParentFrame) frame);
				if (hasPushPinToolbar(oeParentFrame)) {
					tabbedPanel = oeParentFrame.getTabbedPanel();
					if (tabbedPanel != null) {
						try {
							OEMasterView oeMaster = oeParentFrame.createOEMasterView(data.getOEDefaults(), data.getView());
							oeParentFrame.setOEMasterView(oeMaster);
							oeParentFrame.setOEView(oeMaster.getCurrentView());
							// Read before the tab is added. It forms the saved-layout key windowID
							// + "Default", looked up in settings collection 0.
							final String windowID = oeParentFrame.getLayoutID();
							tabbedPanel.addTabWithCloseButton("", oeMaster, -1);
							// Selecting getTabCount() - 1 targets the tab just appended at the
							// end.
							tabbedPanel.setSelectedIndex(tabbedPanel.getTabCount() - 1);
							ClickTradingUtil.setInitialView(this.data);
							ClickTradingUtil.setInitialDefaultsForTicket(oeParentFrame, oeMaster, this.data);

							final SettingsCollection setColl = UserData.getMasterUser().getSettingsCollection(0);
							// With no collection or no saved entry, layout loading is skipped and
							// the ticket keeps the defaults already applied.
							if (setColl != null) {
								final SettingsData settingsData = setColl.get(windowID + "Default");
								if (settingsData != null) {
									oeParentFrame.loadOEMasterLayout(windowID + "Default", settingsData, true);
								}
							}
							boolean autopin = false;
							// Passes autopin as false to the asynchronous defaults setup.
							ClickTradingUtil.setClickTradingDefaultsForTicketAsync(oeParentFrame, oeMaster, this.data, autopin);
						}
						catch (final Exception exception) {
							// Any failure is wrapped and printed, not rethrown, so launch returns
							// normally. Steps already done, such as installing the master view,
							// stay in place.
							new ClickTradingException("Couldn't create tabbed view", exception).printStackTrace();
						}
						return;
					}
				}
			}
		}
	}

	private void launchNewTabbedFrame() {
		// The fallback goes through the util builder, which null-checks data before creating the
		// standalone ticket launcher.
		final ClickTradingLauncher nonTabbedLauncher = ClickTradingLauncherUtil.buildNonTabbedLauncher(data);
		nonTabbedLauncher.launch();
	}

	private boolean hasTabbedOEFrame() {
		final WindowManager windowManager = WindowManager.getInstance();
		final Iterator<MainFrame> iterator = windowManager.getShowing().iterator();
		while (iterator.hasNext()) {
			final MainFrame frame = iterator.next();
			if (frame instanceof OEParentFrame && hasTabbedPanel(((OEParentFrame) frame))) {
				return true;
			}
		}
		return false;
	}

	private boolean hasTabbedPanel(final OEParentFrame frame) {
		// The toolbar check runs first, so getTabbedPanel is only queried on frames with the push
		// pin available.
		return hasPushPinToolbar(frame) && frame.getTabbedPanel() != null;
	}

	private boolean hasPushPinToolbar(final OEParentFrame frame) {
		Optional<OEToolBar> toolbar = findToolBar(frame);

		if (toolbar.isPresent() && toolbar.get().isPushPinAvailable()) {
			return true;
		}

		return false;
	}

	private Optional<OEToolBar> findToolBar(final OEParentFrame frame) {
		// A null master view or current view yields absent, which hasPushPinToolbar treats as
		// having no push pin.
		if (frame.getMasterView() != null && frame.getMasterView().getCurrentView() != null) {
			return Optional.fromNullable(frame.getMasterView().getCurrentView().getToolBar());
		}

		return Optional.absent();
	}

}
