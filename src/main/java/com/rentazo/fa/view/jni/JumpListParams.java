/*
 * Holds the menu text and javaw command-line parameters for one jump list task, as stored by
 * JumpList.addTask and read in sendTasksToDll.
 */
package com.rentazo.fa.view.jni;

public class JumpListParams {
    private String displayText;
    private String javawParams;

    public JumpListParams(String menuDisplayText, String javawParams) {
        this.displayText = menuDisplayText;
        this.javawParams = javawParams;
    }

    public String getDisplayText() {
        return displayText;
    }

    public String getJavawParams() {
        return javawParams;
    }

}
