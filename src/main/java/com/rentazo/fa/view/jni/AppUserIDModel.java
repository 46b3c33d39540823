package com.rentazo.fa.view.jni;

/**
 * sets the AppUserIDModel.
 * Puts this app in its own button in the Windows Taskbar.
 */
public class AppUserIDModel {
    /**
     * The AppUserModelId name for the application window.
     */
    private static final String WINDOW_ID = "Rentazo.Taskbar.Id";

    static {
        // Loads TaskBar32 or TaskBar64 to match the JVM data model. Any other value loads nothing.
        try {
            String dll = "TaskBar";
            // pick the 32 or 64 bit native library matching the running JVM
            String bit32or64 = System.getProperty("sun.arch.data.model");
            // If the property is absent, this throws NullPointerException, which is caught below.
            if (bit32or64.matches("32")) {
                System.loadLibrary(dll + "32");
            } else if (bit32or64.matches("64")) {
                System.loadLibrary(dll + "64");
            }
        } catch (Throwable e) {
            // A load failure is only logged. Calling a native method afterwards throws
            // UnsatisfiedLinkError.
            System.err.println("Native code library failed to load.\n" + e);
        }
    }

    /**
     * Native call to set the UserIDModel
     *
     * @param windowId The string for the processes window ID
     * @return an integer return value from the C-code.
     */
    private static native int setUserIDModel(String windowId);

    /**
     * Sets the AppUserModelId of this process to the window identifier.
     *
     * @throws IllegalStateException is a return code other than 0 is returned from the native call
     */
    public AppUserIDModel() {
        // A nonzero native result means the ID was not set, and construction fails.
        final int result = setUserIDModel(WINDOW_ID);
        if (result != 0) {
            throw new IllegalStateException("Return code: " + result);
        }

    }

    public String getWindowId() {
        return WINDOW_ID;
    }
}
