package com.rentazo.fa.view.jni;

import com.rentazo.util.StringOut;

import java.util.HashMap;
import java.util.Map;

/**
 *  Instantiates the needed resources to launch UDPClient
 *   to pass the (desired) JNI_PORT and file(s) to open.
 */

public class JumpList {
    /**
     * Keys run from 1 to hashMapCnt with no gaps, so key-1 is a dense array index in
     * sendTasksToDll.
     */
    private final HashMap<Integer, JumpListParams> jumpListMap = new HashMap<Integer, JumpListParams>();
    private static final char BSLASH = '\\';
    private static final String BSLASH_STR = "\\";

    private String theTask;
    private final String windowId;
    private int hashMapCnt = 0;

    /**
     * Native call to add items to the JumpList
     *
     * @param javawExes    the paths to the program, one per task
     * @param javawParams  the command-line parameters, one per task
     * @param displayTextA the display text, one per task
     * @param inWindowId   the id to associate the tasks with
     * @return an integer return value from the C-code, 0 on success.
     */
    private static native int addTasks(String[] javawExes, String[] javawParams, String[] displayTextA, String inWindowId);

    /**
     * Construct a reference to the JumpList w/the given window identifier.
     *
     * @param windowIdentifier The window identifier, may not be {@code null}
     */
    public JumpList(String windowIdentifier) {
        this.windowId = windowIdentifier;
    }

    /**
     * adds a Task to this JumpList
     *
     * @param inMenuDisplatText the text displayed when someone clicks this item in the Task DropDown
     * @param inJavawParams via --> public static getPartialJavawParams()
     */
    public void addTask(String inMenuDisplatText, String inJavawParams) {
        // A null display text is ignored and uses up no index.
        if (inMenuDisplatText != null) {
            hashMapCnt++;
            JumpListParams params = new JumpListParams(inMenuDisplatText, inJavawParams);
            jumpListMap.put(hashMapCnt, params);
        }
    }

    /**
     *
     * @return partial text string for use in javawParams. Extra elements will be 'string concatenated' to this partial string
     */
    public static String getPartialJavawParams() {
        // Ends with a space so the caller can append the UDPClient argument directly.
        StringBuilder sb = new StringBuilder("-Djava.net.preferIPv4Stack=true -cp ");
        sb.append(getClassPathToUDPClient());
        sb.append(" com.rentazo.fa.view.jni.UDPClient ");
        return sb.toString();
    }

    /**
     * The three arrays are parallel and hashMapCnt long. Index i describes one task. With no
     * tasks, empty arrays are sent.
     */
    public void sendTasksToDll() {
        String[] javawExeA = new String[hashMapCnt];
        String[] javawParamsA = new String[hashMapCnt];
        String[] displayTextA = new String[hashMapCnt];

        String javawFullPath = getJavawFullPath();

        // DEBUG IT
        StringOut.println("\n\n *** JumpList.sendTasksToDll(): sending these values to the .dll file:");
        StringOut.println("  javawFullPath=" + javawFullPath);
        for (Map.Entry<Integer, JumpListParams> de : jumpListMap.entrySet()) {
            int i = de.getKey() - 1;
            JumpListParams jlp = de.getValue();
            String javawParams = jlp.getJavawParams();
            String menuDisplayText = jlp.getDisplayText();
            javawParamsA[i] = javawParams;
            displayTextA[i] = menuDisplayText;
            javawExeA[i] = javawFullPath;
            // DEBUG IT
            StringOut.println("  index=" + i + ", javawParams=" + javawParams + ", menuDisplayText=" + menuDisplayText);
        }
        // A nonzero native result means the tasks were not added.
        int result = addTasks(javawExeA, javawParamsA, displayTextA, windowId);
        if (result != 0) {
            throw new IllegalStateException("Return code: " + result);
        }
    }

    /**
     * Example: java.home "C:/jre" becomes "\"C:\\jre\\bin\\javaw.exe\"", with quotes kept so paths
     * with spaces work.
     */
    private static String getJavawFullPath() {
        String path = System.getProperty("java.home");
        path = path.replace('/', BSLASH);

        if (!path.endsWith( BSLASH_STR )) {
            path = path + BSLASH;
        }

        path = path + "bin" + BSLASH_STR +"javaw.exe";

        path = enquoteString(path);

        return path;
    }

    private static String enquoteString(String str) {
        final StringBuilder sb = new StringBuilder(str);
        // Fix the JavawParams by putting 1 double quotes at beginning and end of str
        sb.append('"');
        sb.insert(0, '"');
        return sb.toString();
    }

    /**
     * Example: the code source path "/C:/app/my%20lib/fa.jar" becomes "\"C:\\app\\my
     * lib\\fa.jar\"".
     */
    private static String getClassPathToUDPClient() {
        String path = JumpList.class.getProtectionDomain().getCodeSource().getLocation().getPath();
        if (path.startsWith( "/" )) {
            path = path.substring(1);
        }
        if (path.endsWith( "/" )) {
            path = path.substring(0, path.length() - 1);
        }
        path = path.replace('/', BSLASH);
        // Only %20 is decoded. Other percent escapes stay as they are.
        path = path.replace("%20", " ");
        // Fix the JavawParams by putting 1 double quotes at beginning and end of str
        path = enquoteString(path);
        return path;
    }
}
