/*
 * Shows an HTML-based multi-leg spread calculator in a document-modal, fixed-size dialog and
 * returns the price the calculator applied, or null. The static entry point builds the dialog,
 * shows it, waits in a secondary event loop until the window closes, and then reads appliedPrice,
 * which setAppliedPrice stores. An inner HtmlBaseFrame creates the view and hands its content
 * panel to the dialog. Content size comes either from theme-scaled defaults or from dimensions the
 * page reports, is clamped to the screen, and is applied on the event thread.
 */
package com.rentazo.fa.view.mlshtml;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;
import com.rentazo.fa.view.DockingState;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.html.HtmlBaseFrame;
import com.rentazo.fa.view.html.HtmlBaseView;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class MLSCalculatorDialog extends NDialog {
    private static final long serialVersionUID = 1L;

    private static final String DIALOG_TITLE = "MLS Calculator";
    private static final Set<DockingState> DOCKING_LAYOUT_STATE = EnumSet.of(DockingState.ALWAYS_OPEN_AS_FLOATING);
    private static final int BASE_MIN_WIDTH = 800;
    private static final int BASE_FALLBACK_HEIGHT = 520;
    private static final float BASE_THEME_FONT_SIZE = 12f;

    /**
     * Guards dispose so its body runs once, and stops queued sizing calls from running after
     * disposal.
     */
    private final AtomicBoolean isDisposed = new AtomicBoolean(false);
    private final Container parentContainer;
    private final Component launchAnchor;
    /**
     * These are volatile because updateSizingContract can write the reported sizes from any
     * thread, while the event thread reads them. A value of -1 or any non-positive value means
     * nothing has been reported yet.
     */
    private volatile int contentWidth;
    private volatile int contentHeight;
    private volatile int reactReportedContentWidth = -1;
    private volatile int reactReportedContentHeight = -1;
    private MLSCalculatorHtmlFrame calculatorFrame;
    private BigDecimal appliedPrice = null;

    public static BigDecimal showDialogAction(Container parentView, MultiLegSpread spread, boolean isBuy, Function<BigDecimal[], BigDecimal> strategyRefCalculator) {
        return showDialogAction(parentView, spread, isBuy, strategyRefCalculator, null);
    }

    public static BigDecimal showDialogAction(Container parentView, MultiLegSpread spread, boolean isBuy, Function<BigDecimal[], BigDecimal> strategyRefCalculator, List<SymbolData> initialLegSymbolData) {
        try {
            // Uses the enclosing frame as owner when one exists; otherwise the given container
            // becomes the owner.
            Container ownerContainer = ViewUtil.getFrame(parentView);
            if (ownerContainer == null) {
                ownerContainer = parentView;
            }

            MLSCalculatorDialog dialog = new MLSCalculatorDialog(ownerContainer, parentView, spread, isBuy, strategyRefCalculator, initialLegSymbolData);
            // setVisible may already block for a modal dialog. waitUntilClosed returns at once if
            // the dialog is already disposed, and otherwise pumps events until windowClosed fires.
            dialog.setVisible(true);
            dialog.waitUntilClosed();

            BigDecimal result = dialog.getAppliedPrice();

            // Dispose only if the window still has a peer. dispose itself is also guarded by
            // isDisposed.
            if (dialog.isDisplayable()) {
                dialog.dispose();
            }

            return result;
        } catch (Exception e) {
            StringOut.printException(e);
            return null;
        }
    }

    public MLSCalculatorDialog(Container parentContainer, Component launchAnchor, MultiLegSpread spread, boolean isBuy, Function<BigDecimal[], BigDecimal> strategyRefCalculator, List<SymbolData> initialLegSymbolData) {
        super(parentContainer, DIALOG_TITLE, Dialog.ModalityType.DOCUMENT_MODAL);
        this.parentContainer = parentContainer;
        this.launchAnchor = launchAnchor;

        // contentWidth and contentHeight must be set before the inner frame is created, because
        // its getDefaultFrameWidth and getDefaultFrameHeight read them.
        Dimension scaledContentSize = getContractContentSize();
        this.contentWidth = scaledContentSize.width;
        this.contentHeight = scaledContentSize.height;

        setUndecorated(false);

        calculatorFrame = new MLSCalculatorHtmlFrame(spread, isBuy, strategyRefCalculator, initialLegSymbolData);
        setContentPane(calculatorFrame.getMainContentPane());
        setResizable(false);
        // The initial pass recenters on the launch anchor. Later passes from the page keep the
        // current position.
        applyDialogSizingContract(true);
        checkLocationInScreen();
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    }

    // Pumps events in a secondary loop until the dialog has been closed.
    private void waitUntilClosed() {
        if (!isDisplayable()) {
            return;
        }

        EventQueue eventQueue = Toolkit.getDefaultToolkit().getSystemEventQueue();
        SecondaryLoop secondaryLoop = eventQueue.createSecondaryLoop();

        WindowAdapter closeListener = new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                secondaryLoop.exit();
            }
        };

        addWindowListener(closeListener);

        try {
            // This checks again after the listener is added, so a close that happened in between
            // cannot leave the loop waiting for a windowClosed event that never comes.
            if (isDisplayable()) {
                secondaryLoop.enter();
            }
        } finally {
            removeWindowListener(closeListener);
        }
    }

    /**
     * Scales against a 12pt base. For example, a 15pt theme font gives 15 / 12 = 1.25. With no
     * theme font, or a ratio that is not positive, the scale is 1.
     */
    private float getThemeScale() {
        float themeScale = 1f;
        if (LAFSettings.getThemeFont() != null) {
            themeScale = LAFSettings.getThemeFont().getSize2D() / BASE_THEME_FONT_SIZE;
        }
        return themeScale <= 0 ? 1f : themeScale;
    }

    /**
     * Reported sizes take priority over the theme defaults. For example, at scale 1.25 with
     * nothing reported, the result is ceil(800 × 1.25) = 1000 by ceil(520 × 1.25) = 650. That is
     * then capped at screen width minus 40 and height minus 80 (both scaled), but never below
     * floors of 320 by 280.
     */
    private Dimension getContractContentSize() {
        float scale = getThemeScale();
        int scaledWidth = reactReportedContentWidth > 0 ? reactReportedContentWidth : (int) Math.ceil(BASE_MIN_WIDTH * scale);
        int scaledHeight = reactReportedContentHeight > 0 ? reactReportedContentHeight : (int) Math.ceil(BASE_FALLBACK_HEIGHT * scale);

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        int maxContentWidth = Math.max(ScaleUtil.deriveSize(320), screenSize.width - ScaleUtil.deriveSize(40));
        int maxContentHeight = Math.max(ScaleUtil.deriveSize(280), screenSize.height - ScaleUtil.deriveSize(80));

        scaledWidth = Math.min(scaledWidth, maxContentWidth);
        scaledHeight = Math.min(scaledHeight, maxContentHeight);

        return new Dimension(scaledWidth, scaledHeight);
    }

    private void applyDialogSizingContract(boolean recenter) {
        // A sizing call queued before dispose must not re-create the native peer.
        if (isDisposed.get()) {
            return;
        }
        Dimension contentSize = getContractContentSize();
        this.contentWidth = contentSize.width;
        this.contentHeight = contentSize.height;

        if (calculatorFrame != null && calculatorFrame.getMainContentPane() != null) {
            // The preferred size is set before pack so that pack sizes the dialog around the
            // contract size rather than the view's own preference.
            calculatorFrame.getMainContentPane().setPreferredSize(contentSize);
        }

        pack();
        validate();
        repaint();

        if (recenter) {
            Component anchor = launchAnchor != null ? launchAnchor : parentContainer;
            positionRelativeToLaunchAnchor(anchor);
        }

        checkLocationInScreen();
    }

    private void positionRelativeToLaunchAnchor(Component anchor) {
        if (anchor == null || !anchor.isShowing()) {
            setLocationRelativeTo(parentContainer, true);
            return;
        }

        // Converts the anchor's origin to screen coordinates so the dialog can be placed relative
        // to it, even when the anchor is nested deep in another window.
        Rectangle anchorBounds = new Rectangle(0, 0, anchor.getWidth(), anchor.getHeight());
        Point anchorScreenPoint = new Point(anchorBounds.x, anchorBounds.y);
        SwingUtilities.convertPointToScreen(anchorScreenPoint, anchor);
        anchorBounds.setLocation(anchorScreenPoint);

        int centeredX = anchorBounds.x + (anchorBounds.width - getWidth()) / 2;
        int centeredY = anchorBounds.y + (anchorBounds.height - getHeight()) / 2;
        // The dialog is lifted by one sixth of the smaller of the anchor and dialog heights, but
        // by at least 24 scaled pixels. Example: anchor 600×400 at (100,100) and dialog 1000×650
        // give x = 100 + (600 − 1000) / 2 = −100 and y = 100 + (400 − 650) / 2 − min(66, 108) =
        // −91, assuming 24 scaled stays under 66.
        int upwardBias = Math.max(ScaleUtil.deriveSize(24), Math.min(anchorBounds.height / 6, getHeight() / 6));
        setLocation(centeredX, centeredY - upwardBias);
    }

    /**
     * Stores the page-reported size and defers resizing to the event thread without recentering.
     * Values of zero or below fall back to the theme defaults.
     */
    void updateSizingContract(int reportedContentWidth, int reportedContentHeight) {
        this.reactReportedContentWidth = reportedContentWidth;
        this.reactReportedContentHeight = reportedContentHeight;
        SwingUtilities.invokeLater(() -> applyDialogSizingContract(false));
    }

    /**
     * Clears any reported size so the next pass uses defaults scaled to the new theme font.
     */
    void reapplySizingForThemeChange() {
        this.reactReportedContentWidth = -1;
        this.reactReportedContentHeight = -1;
        SwingUtilities.invokeLater(() -> applyDialogSizingContract(false));
    }

    public BigDecimal getAppliedPrice() {
        return appliedPrice;
    }

    void setAppliedPrice(BigDecimal calculatorPrice) {
        this.appliedPrice = calculatorPrice;
    }

    @Override
    public void dispose() {
        // compareAndSet lets only the first caller dispose the view frame and the window, even if
        // dispose is reached more than once, such as through sendCloseWindowEventAndDispose and
        // then the static caller.
        if (isDisposed.compareAndSet(false, true)) {
            if (calculatorFrame != null) {
                calculatorFrame.dispose();
            }
            calculatorFrame = null;
            super.dispose();
        }
    }

    /**
     * Hosts the HTML view for the dialog. It is an inner class so it can read the dialog's content
     * size and dispose the dialog.
     */
    private class MLSCalculatorHtmlFrame extends HtmlBaseFrame {
        public static final String LAYOUT_ID = "MLSCalculator";
        public static final String DATA_CACHE_SUBDIR = "MLSCalculator";

        private MLSCalculatorHtmlView view;
        private JPanel mainContentPane = null;
        private final MultiLegSpread spread;
        private final boolean isBuy;
        private final Function<BigDecimal[], BigDecimal> strategyRefCalculator;
        private final List<SymbolData> initialLegSymbolData;

        public MLSCalculatorHtmlFrame(MultiLegSpread inSpread, boolean isBuy, Function<BigDecimal[], BigDecimal> strategyRefCalculator, List<SymbolData> initialLegSymbolData) {
            super(DOCKING_LAYOUT_STATE);
            this.spread = inSpread;
            this.isBuy = isBuy;
            this.strategyRefCalculator = strategyRefCalculator;
            this.initialLegSymbolData = initialLegSymbolData;

            // mainContentPane is created before initialize, because addViewToLayout adds the view
            // into it.
            mainContentPane = new JPanel(new BorderLayout());
            getContentPane().setLayout(new BorderLayout());
            getContentPane().add(mainContentPane, BorderLayout.CENTER);

            super.initialize();
            // The frame itself stays hidden. Only its panel is shown, as the dialog's content
            // pane.
            setVisible(false);
        }

        @Override
        public void dispose() {
            super.dispose();
            view = null;
        }

        public JPanel getMainContentPane() {
            return mainContentPane;
        }

        @Override
        protected HtmlBaseView initView() {
            view = new MLSCalculatorHtmlView(this, spread, isBuy, strategyRefCalculator, initialLegSymbolData);
            return view;
        }

        @Override
        protected void addViewToLayout(HtmlBaseView view) {
            if (view != null) {
                mainContentPane.add(view, BorderLayout.CENTER);
            }
        }

        @Override
        public String getTitle() {
            return DIALOG_TITLE;
        }

        @Override
        public String getDataCacheSubdir() {
            return DATA_CACHE_SUBDIR;
        }

        @Override
        protected int getDefaultFrameWidth() {
            return MLSCalculatorDialog.this.contentWidth;
        }

        @Override
        protected int getDefaultFrameHeight() {
            return MLSCalculatorDialog.this.contentHeight;
        }

        /**
         * These connection notifications are ignored; the calculator does not react to disconnect
         * or logon.
         */
        @Override
        public void notifyDisconnect(OEMessage message) {
        }

        @Override
        public void notifyLogonDone(OEMessage message) {
        }

        @Override
        public void sendCloseWindowEventAndDispose() {
            // Closing from the page disposes the whole dialog later on the event thread. That
            // fires windowClosed, which ends the wait in waitUntilClosed.
            SwingUtilities.invokeLater(MLSCalculatorDialog.this::dispose);
        }

        @Override
        public String getLayoutID() {
            return LAYOUT_ID;
        }

        /**
         * Layout saving and loading do nothing, so the calculator keeps no saved layout.
         */
        @Override
        public void saveLayout(String name, SettingsData layout) {
        }

        @Override
        public void loadLayout(String name, SettingsData layout) {
        }
    }
}
