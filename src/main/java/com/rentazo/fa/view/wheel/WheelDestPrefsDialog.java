/*
 * Shows the Wheel Manager inside a modal dialog by hosting the content pane of a hidden inner
 * Wheel Manager frame. The constructor sizes the dialog and places it relative to its parent,
 * loads the stamped default layout unless Shift is held, then keeps the dialog on screen. Layout
 * save and load on the inner frame also write and read the dialog's bounds in unscaled units, then
 * delegate to the HTML view. Disposal closes the inner frame first and then the dialog, at most
 * once.
 */
package com.rentazo.fa.view.wheel;

import com.rentazo.fa.applet.GlobalHotKeyHandler;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.view.DockingState;
import com.rentazo.fa.view.NDialog;
import com.rentazo.util.ScaleUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Rectangle;
import java.util.EnumSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The Wheel Manager running as a modal dialog, launched by the "Launch Wheel Manager" button of the
 * Wheel Destinations preferences panel.
 * 
 */
public class WheelDestPrefsDialog extends NDialog
{
	private AtomicBoolean isDisposed = new AtomicBoolean(false);
	private WheelDestPrefsHtmlFrame wheelFrame;

	public WheelDestPrefsDialog(Container parent, Dialog.ModalityType modalityType) {
		super(parent, "Wheel Manager", modalityType);

		// Read once at construction; holding Shift skips loading the stamped default layout.
		boolean isShiftLoad = GlobalHotKeyHandler.isShiftKeyPressed();

		getContentPane().setLayout(new BorderLayout());
		wheelFrame = new WheelDestPrefsHtmlFrame();
		setTitle(wheelFrame.getTitle());
		setIconImages(wheelFrame.getIconImages());
		getContentPane().add(wheelFrame.getMainContentPane());
		setResizable(true);

		// This default size and position may be replaced by stored bounds when the stamped layout
		// loads below.
		this.setSize(wheelFrame.getDefaultFrameWidth(), wheelFrame.getDefaultFrameHeight());
		this.setLocationRelativeTo(parent);

		// fill with default contents
		if (!isShiftLoad) {
			wheelFrame.loadStampedDefaultLayout();
		}

		// move onto the screen if needed
		checkLocationInScreen();
	}

	@Override
	public void dispose()
	{
		// compareAndSet makes any later call a no-op, so the frame is closed and the dialog
		// disposed only once.
		if (isDisposed.compareAndSet(false, true)) {
			if (wheelFrame != null) {
				wheelFrame.sendCloseWindowEventAndDispose();
				wheelFrame = null;
			}

			super.dispose();
		}
	}

	private static Set<DockingState> DOCKING_LAYOUT_STATE = EnumSet.of(DockingState.ALWAYS_OPEN_AS_FLOATING);

	/**
	 * Html frame that saves and loads the bounds of the enclosing dialog together with its layout.
	 * 
	 */
	@SuppressWarnings("serial")
	private class WheelDestPrefsHtmlFrame extends WheelAdminHtmlFrame
	{
		public WheelDestPrefsHtmlFrame() {
			super(DOCKING_LAYOUT_STATE, true);

			// The frame stays hidden; its content pane is shown through the dialog instead.
			setVisible(false);
		}

		@Override
		public String getLayoutID() {
			return super.getLayoutID();
		}

		public void loadStampedDefaultLayout() {
			DataSource masterUser = UserData.getMasterUser();

			SettingsCollection settingsCollection = masterUser.getSettingsCollection(0);
			if (settingsCollection != null) {
				// The settings key is the layout ID with the default layout ID appended; nothing
				// loads if that entry is absent.
				String layoutName = getLayoutID() + getDefaultLid();
				SettingsData settingsData = settingsCollection.get(layoutName);

				if (settingsData != null) {
					loadLayout(layoutName, settingsData);
				}
			}
		}

		@Override
		public void saveLayout(String name, SettingsData layout) {
			saveDialogLayout(name, layout);

			if (getHtmlView() != null) {
				getHtmlView().saveLayout(name, layout);
			}
		}

		@Override
		public void loadLayout(String name, SettingsData layout) {
			loadDialogLayout(name, layout);

			if (getHtmlView() != null) {
				getHtmlView().loadLayout(name, layout);
			}
		}

		private void saveDialogLayout(String name, SettingsData layout) {
			// Save layout attributes
			layout.put(name + "LayoutID", getLayoutID()); // Will tell what kind of layout it is

			// Save flags
			layout.putBoolean(name + "TBVisible", isToolBarVisible());

			Rectangle bounds = WheelDestPrefsDialog.this.getBounds();

			int x = bounds.x;
			int y = bounds.y;
			int width = bounds.width;
			int height = bounds.height;

			// revertSize stores unscaled values, and loadDialogLayout applies deriveSize to map
			// them back to the current scale.
			x = ScaleUtil.revertSize(x);
			y = ScaleUtil.revertSize(y);
			width = ScaleUtil.revertSize(width);
			height = ScaleUtil.revertSize(height);

			layout.putInt(name + "WX", x);
			layout.putInt(name + "WY", y);
			layout.putInt(name + "WW", width);
			layout.putInt(name + "WH", height);
		}

		private void loadDialogLayout(String name, SettingsData layout) {
			// Missing keys default to position 0,0 and the frame's default size.
			int x = layout.getInt(name + "WX", 0);
			int y = layout.getInt(name + "WY", 0);
			int width = layout.getInt(name + "WW", getDefaultFrameWidth());
			int height = layout.getInt(name + "WH", getDefaultFrameHeight());

			setToolBarVisible(layout.getBoolean(name + "TBVisible", isToolBarVisible()));

			width = ScaleUtil.deriveSize(width);
			height = ScaleUtil.deriveSize(height);
			x = ScaleUtil.deriveSize(x);
			y = ScaleUtil.deriveSize(y);
			this.setBounds(x, y, width, height);
			// Both the hidden frame and the dialog receive the same bounds.
			WheelDestPrefsDialog.this.setBounds(x, y, width, height);
		}
	}

}
