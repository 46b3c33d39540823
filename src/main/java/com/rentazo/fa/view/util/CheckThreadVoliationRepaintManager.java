package com.rentazo.fa.view.util;

import com.rentazo.util.StringOut;

import javax.swing.JComponent;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

/**
 * Debugging repaint manager that logs, with the calling stack, every repaint asked for off the
 * event thread. With a filter, only stacks that pass through classes whose name starts with it
 * are logged.
 */
public class CheckThreadVoliationRepaintManager extends RepaintManager {

    private final String filterPath;

    public CheckThreadVoliationRepaintManager() {
        this(null);
    }

    /**
     * @param filterPath class name prefix, such as "com.rentazo.fa.view", of the code to watch
     */
    public CheckThreadVoliationRepaintManager(String filterPath) {
        this.filterPath = filterPath == null || filterPath.trim().isEmpty() ? null : filterPath.trim();
    }

    @Override
    public synchronized void addInvalidComponent(JComponent component) {
        checkThreadViolation(component);
        super.addInvalidComponent(component);
    }

    @Override
    public void addDirtyRegion(JComponent component, int x, int y, int w, int h) {
        checkThreadViolation(component);
        super.addDirtyRegion(component, x, y, w, h);
    }

    private void checkThreadViolation(JComponent component) {
        if (SwingUtilities.isEventDispatchThread() || !component.isShowing()) {
            return;
        }
        StackTraceElement[] stack = new Throwable().getStackTrace();
        if (filterPath != null) {
            boolean watched = false;
            for (StackTraceElement element : stack) {
                if (element.getClassName().startsWith(filterPath)
                        && !element.getClassName().equals(CheckThreadVoliationRepaintManager.class.getName())) {
                    watched = true;
                    break;
                }
            }
            if (!watched) {
                return;
            }
        }
        StringOut.stackTrace("EDT violation: " + component.getClass().getName() + " repainted from " + Thread.currentThread().getName());
    }
}
