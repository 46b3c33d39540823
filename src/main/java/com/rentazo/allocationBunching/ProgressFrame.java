/*
 * Shows a small window with a text label above a progress bar. Callers set the maximum, the
 * progress value, indeterminate mode and the label text. The constructor does not show the frame;
 * the first call to setProgress or setIndeterminate makes it visible. Closing the window through
 * its title bar goes through close(), which hides the frame and then disposes it.
 */
package com.rentazo.allocationBunching;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class ProgressFrame extends JFrame {

  public String getLayoutID() {
    return LAYOUT_ID;
  }

  public static final String LAYOUT_ID = "ProgressF";
  JPanel jpProgressLabel = new JPanel();
  JLabel jlProgressLabel = new JLabel();
  JPanel jpProgress = new JPanel();
  JProgressBar jpbProgress = new JProgressBar();
  JPanel jpSpace1 = new JPanel();

  /**
   * Static, so every instance shares this initial 400 by 80 pixel size, which the constructor
   * applies before building the components.
   */
  static int height = 80;
  static int width = 400;

  public ProgressFrame(String sTitle) {
    super(sTitle);
    this.setSize(new Dimension(width, height));
    // initComponents declares Exception, so failures are only printed; the frame is still
    // returned, possibly without its label and bar laid out.
    try {
      initComponents(sTitle);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public void initComponents(String sTitle) throws Exception {

    jpProgressLabel.setLayout(new BorderLayout(0, 0));
    jpProgress.setLayout(new BorderLayout(0, 0));
    getContentPane().setLayout(new BorderLayout(0, 0));
    jpProgressLabel.add(jlProgressLabel, BorderLayout.NORTH);
    jpProgress.add(jpbProgress, BorderLayout.CENTER);
    getContentPane().add(jpProgressLabel, BorderLayout.NORTH);
    getContentPane().add(jpProgress, BorderLayout.CENTER);
    this.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        thisWindowClosing(e);
      }
    });
  }

  public void dispose() {
    super.dispose();
  }

  void thisWindowClosing(WindowEvent e) {
    this.close();
  }

  public void thisWindowDeactivated(WindowEvent e) {
    this.setVisible(true);
    this.toFront();
  }

  public void close() {
    setVisible(false);
    dispose();
  }

  /**
   * The value is read against the bar's minimum (default 0) and the limit set by setMaximum, and
   * the bar's model clamps it. With the default maximum of 100, setProgress(150) shows a full bar.
   */
  public void setProgress(int i) {
    jpbProgress.setValue(i);
    if (!isVisible()) {
      this.setVisible(true);
    }
  }

  public void setMaximum(int max) {
    jpbProgress.setMaximum(max);
  }

  public JProgressBar getProgressBarInstance(){
    return this.jpbProgress;
  }

  public void setIndeterminate(boolean b) {
    jpbProgress.setIndeterminate(b);
    if (!isVisible()) {
      this.setVisible(true);
    }
  }

  public void setText(String s) {
    jlProgressLabel.setText(s);
  }

  public JFrame getFrame(){
    return this;
  }

  /**
   * Demo run with a maximum of 100000: the loop passes values 0 to 99999, so the bar stops one
   * step short of full before close().
   */
  public static void main(String args[]) {


    ProgressFrame progMon = new ProgressFrame("Preparing actions");
    progMon.setMaximum(100000);
    progMon.setIndeterminate(false);
    progMon.setText("creating dialog...");
    int j = 0;
    for (int i = 0; i < 100000; i++) {
      progMon.setProgress(j++);
      System.out.println(j);
    }
    progMon.close();
  }

}
