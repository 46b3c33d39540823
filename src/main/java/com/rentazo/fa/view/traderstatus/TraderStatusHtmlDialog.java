/*
 * Wraps a trader-status HTML frame in a dialog titled for adding a status or viewing history, as
 * the action info says. The constructor builds the frame, borrows its content pane and icons, and
 * sizes itself to the frame's defaults. It then restores a saved default layout unless Shift is
 * held while opening, and keeps the window on screen. The inner frame saves and restores the
 * dialog's bounds and toolbar visibility in settings keyed by layout id, and asks the dialog to
 * dispose itself on the event thread.
 */
package com.rentazo.fa.view.traderstatus;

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

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class TraderStatusHtmlDialog extends NDialog {
    private AtomicBoolean isDisposed = new AtomicBoolean(false);
    private TraderStatusDialogHtmlFrame traderStatusFrame;

    public TraderStatusHtmlDialog(Container parent, ModalityType modalityType, TraderStatusActionInfo actionInfo) {
        super(parent, "Trader Status", modalityType);

        // Read before any layout work, so holding Shift while opening skips the saved layout and
        // keeps the default size and position.
        boolean isShiftLoad = GlobalHotKeyHandler.isShiftKeyPressed();

        getContentPane().setLayout(new BorderLayout());
        // The frame is told it is modal for every modality other than MODELESS.
        traderStatusFrame = new TraderStatusDialogHtmlFrame(actionInfo, modalityType != Dialog.ModalityType.MODELESS);

        if (actionInfo.isViewHistory())
            setTitle("View Trader Status History");
        else
            setTitle("Add Trader Status");

        setIconImages(traderStatusFrame.getIconImages());
        getContentPane().add(traderStatusFrame.getMainContentPane());

        setResizable(true);
        setSize(traderStatusFrame.getDefaultFrameWidth(), traderStatusFrame.getDefaultFrameHeight());
        setLocationRelativeTo(parent);

        if (!isShiftLoad) {
            traderStatusFrame.loadStampedDefaultLayout();
        }
        // by default, move the dialog on the screen so that it is visible
        checkLocationInScreen();

        // Only modeless dialogs get DISPOSE_ON_CLOSE here; modal ones keep their existing close
        // operation.
        if (modalityType == ModalityType.MODELESS) {
            setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        }
    }

    public void dispose() {
        // compareAndSet limits frame disposal and super.dispose to one run, even if a window close
        // and sendCloseWindowEventAndDispose both arrive.
        if (isDisposed.compareAndSet(false, true)) {
            if (traderStatusFrame != null) {
                traderStatusFrame.dispose();
                traderStatusFrame = null;
            }
            super.dispose();
        }
    }

    /**
     * inner class that represents the main frame of this dialog
     */
    private class TraderStatusDialogHtmlFrame extends TraderStatusHtmlFrame {

        public TraderStatusDialogHtmlFrame(TraderStatusActionInfo actionInfo, boolean isModalDialog) {
            // DOCKING_LAYOUT_STATE is a static field set when the outer class initialises, so it
            // has its value here even though it is declared last.
            super(TraderStatusHtmlDialog.DOCKING_LAYOUT_STATE, isModalDialog, actionInfo);
            setVisible(false);
        }

        /**
         * disposes the enclosing dialog later on the EDT (Event Dispatch Thread)
         */
        public void sendCloseWindowEventAndDispose() {
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    TraderStatusHtmlDialog.this.dispose();
                }
            });
        }

        public void dispose() {
            super.dispose();
        }

        public String getLayoutID() {
            return super.getLayoutID();
        }

        /**
         * Uses the master user's settings collection 0 with key layout id plus default lid; if the
         * collection or the entry is missing, nothing loads and the constructor's default size
         * stays.
         */
        public void loadStampedDefaultLayout() {
            DataSource user = UserData.getMasterUser();
            SettingsCollection hc = user.getSettingsCollection(0);
            if (hc != null) {
                String id = getLayoutID() + getDefaultLid();

                SettingsData sd = hc.get(id);
                if (sd != null) {
                    loadLayout(id, sd);
                }
            }
        }

        public void saveLayout(String id, SettingsData sd) {
            saveDialogLayout(id, sd);

            if (getHtmlView() != null) {
                getHtmlView().saveLayout(id, sd);
            }
        }

        /**
         * Dialog bounds and toolbar are restored before the HTML view's own layout, both under the
         * same key.
         */
        public void loadLayout(String id, SettingsData sd) {
            loadDialogLayout(id, sd);

            if (getHtmlView() != null) {
                getHtmlView().loadLayout(id, sd);
            }
        }

        private void saveDialogLayout(String id, SettingsData sd) {
            // Every key is the id plus a suffix; for id "X" they are XLayoutID, XTBVisible, XWX,
            // XWY, XWW and XWH.
            sd.put(id + "LayoutID", getLayoutID());
            sd.putBoolean(id + "TBVisible", isToolBarVisible());

            Rectangle bounds = TraderStatusHtmlDialog.this.getBounds();
            int x = bounds.x;
            int y = bounds.y;
            int w = bounds.width;
            int h = bounds.height;

            // handle screen scalings
            x = ScaleUtil.revertSize(x);
            y = ScaleUtil.revertSize(y);
            w = ScaleUtil.revertSize(w);
            h = ScaleUtil.revertSize(h);

            // Values stored here pass through revertSize; loadDialogLayout passes them through
            // deriveSize, so the two must stay paired.
            sd.putInt(id + "WX", x);
            sd.putInt(id + "WY", y);
            sd.putInt(id + "WW", w);
            sd.putInt(id + "WH", h);
        }

        private void loadDialogLayout(String id, SettingsData sd) {
            // Missing keys fall back to position 0,0 and the frame's default size, and the toolbar
            // keeps its current visibility.
            int x = sd.getInt(id + "WX", 0);
            int y = sd.getInt(id + "WY", 0);
            int w = sd.getInt(id + "WW", getDefaultFrameWidth());
            int h = sd.getInt(id + "WH", getDefaultFrameHeight());

            setToolBarVisible(sd.getBoolean(id + "TBVisible", isToolBarVisible()));

            w = ScaleUtil.deriveSize(w);
            h = ScaleUtil.deriveSize(h);
            x = ScaleUtil.deriveSize(x);
            y = ScaleUtil.deriveSize(y);

            // The same bounds go to both the inner frame and the enclosing dialog.
            setBounds(x, y, w, h);
            TraderStatusHtmlDialog.this.setBounds(x, y, w, h);
        }
    }

    // always open as floating window
    private static Set<DockingState> DOCKING_LAYOUT_STATE = EnumSet.of(DockingState.ALWAYS_OPEN_AS_FLOATING);
}
