/*
 * Small popup that shows a text line above a progress bar and can be driven from other threads.
 * Each public setter passes its argument through InvokeLater, whose run() reads it back with
 * getObject() and then updates the Swing component. setProgress, setIndeterminate and setText also
 * make the popup visible, while setMaximum only changes the range, so the maximum should be set
 * before the first value. close() hides the window and then disposes it.
 */
package com.rentazo.fa.view;

import com.rentazo.event.InvokeLater;
import com.rentazo.fa.view.common.ui.NHeadlessPopup;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class ProgressFrame extends NHeadlessPopup implements GridSnapExempt
{
    public static final String LAYOUT_ID = "ProgressF";
    /**
     * Docking flags for this popup: float when open, start hidden and show no title bar; the set
     * is unmodifiable.
     */
    private static Set<DockingState> DOCKING_LAYOUT_STATE =
        Collections.unmodifiableSet(EnumSet.of(DockingState.ALWAYS_OPEN_AS_FLOATING,
                DockingState.HIDDEN_INITIALLY, DockingState.NO_TITLEBAR));

    JPanel jpProgressLabel = new JPanel();
    JLabel jlProgressLabel = new JLabel();
    JPanel jpProgress = new JPanel();
    JProgressBar jpbProgress = new JProgressBar();
    JPanel jpSpace1 = new JPanel();
    static int height = 80;
    static int width = 400;

    @Override
    public String getLayoutID(){
        return LAYOUT_ID;
    }

    /**
     * Creates a new ProgressFrame object.
     *
     * @param parentFrame owner frame
     * @param label title of the popup
     */
    public ProgressFrame(JFrame parentFrame, String label)
    {
        super(parentFrame, new JPanel(), 0, 0, label);
        initComponents();
    }

    /**
     * Initialize the components on the Progress Frame pop-up
     **/
    private void initComponents()
    {
        jpProgressLabel.setLayout(new BorderLayout(0, 0));
        jlProgressLabel.setForeground(Color.white);
        jpProgress.setLayout(new BorderLayout(0, 0));
        jpProgressLabel.add(jlProgressLabel, java.awt.BorderLayout.NORTH);
        // The bar fills the centre, an empty panel below it adds spacing, and two 10-pixel struts
        // keep it off the left and right edges.
        jpProgress.add(jpbProgress, java.awt.BorderLayout.CENTER);
        jpProgress.add(jpSpace1, java.awt.BorderLayout.SOUTH);
        jpProgress.add(Box.createHorizontalStrut(10), java.awt.BorderLayout.EAST);
        jpProgress.add(Box.createHorizontalStrut(10), java.awt.BorderLayout.WEST);
        // Content goes into the popup's inner component; MigLayout "fill" lets the cells stretch,
        // and "wrap" ends the first row so the bar sits below the label.
        JComponent mainPanel = this.getComponentActual();
        mainPanel.setLayout(new MigLayout("fill"));
        mainPanel.add(jpProgressLabel, "wrap");
        mainPanel.add(jpProgress);
        setResizable(false);
        setAlphaMin(1.0f);
        setCloseVisible(false);
        // pack() sizes the window to its contents' preferred size only here; setText does not call
        // it again.
        pack();
        // The window's close button goes through close(), so it is hidden and disposed the same
        // way as a close made in code.
        addWindowListener(new WindowAdapter()
            {
                public void windowClosing(WindowEvent e)
                {
                    close();
                }
            });
    }

    /**
     * hide and dispose the window
     **/
    public void close()
    {
        // Hiding and disposing run together in one task, in that order.
        new InvokeLater()
        {
            public void run()
            {
                ProgressFrame.this.setVisible(false);
                ProgressFrame.this.dispose();
            }
        }.invoke();
    }

    /**
     * set visible
     *
     * @param visible whether the popup is shown
     **/
    public void setVisible(final boolean visible)
    {
        // The flag travels as the InvokeLater argument; run() calls the superclass setVisible
        // directly, because calling this.setVisible again would only wrap another InvokeLater.
        new InvokeLater(visible)
        {
            public void run()
            {
                boolean visible = ((Boolean) getObject()).booleanValue();
                ProgressFrame.super.setVisible((visible));
            }
        }.invoke();
    }

    /**
     * set the progress bar value
     *
     * @param progress new progress value
     **/
    public void setProgress(final int progress)
    {
        new InvokeLater(progress)
        {
            public void run()
            {
                // A value update shows the popup if it is hidden, so the first value posted also
                // reveals it.
                jpbProgress.setValue(((Integer) getObject()).intValue());
                if (!ProgressFrame.this.isVisible())
                {
                    ProgressFrame.this.setVisible(true);
                }
            }
        }.invoke();
    }

    public void setIndeterminate(final boolean b)
    {
        new InvokeLater(b)
        {
            public void run()
            {
                // Switching the mode also shows a hidden popup.
                jpbProgress.setIndeterminate(((Boolean) getObject()).booleanValue());
                if (!ProgressFrame.this.isVisible())
                {
                    ProgressFrame.this.setVisible(true);
                }
            }
        }.invoke();
    }

    /**
     * set the progress bar maximum
     *
     * @param max maximum progress value
     **/
    public void setMaximum(final int max)
    {
        new InvokeLater(max)
        {
            public void run()
            {
                // Only the range changes and visibility is left alone; with maximum 25, value 5
                // fills a fifth of the bar, since JProgressBar's default minimum is 0.
                jpbProgress.setMaximum(((Integer) getObject()).intValue());
            }
        }.invoke();
    }

    /**
     * Gives direct access to the bar; changes made through it bypass the InvokeLater wrapping that
     * the setters use.
     */
    public JProgressBar getProgressBarInstance()
    {
        return jpbProgress;
    }

    /**
     * set the message the user sees on the progress line
     *
     * @param text message to show
     **/
    public void setText(final String text)
    {
        new InvokeLater(text)
        {
            public void run()
            {
                // hide and re-show around the label change
                ProgressFrame.super.setVisible(false);
                // super.setVisible is called directly inside this task, so the popup always ends
                // up shown after a text change, even if it was hidden before.
                jlProgressLabel.setText((String) getObject());
                ProgressFrame.super.setVisible(true);
            }
        }.invoke();
    }

    /**
     * Reads the label directly, without InvokeLater, so it returns whatever text the label holds
     * at the moment of the call.
     */
    public String getText()
    {
        return jlProgressLabel.getText();
    }


    /**
     * Run example code
     **/
    public static void main(String[] args)
    {
        // Demo: builds a parent frame, sets a 0 to 25 range and a caption, then lets a worker
        // thread advance the bar.
        SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    JFrame frame = new JFrame();
                    frame.setDefaultCloseOperation(javax.swing.JFrame.EXIT_ON_CLOSE);

                    final ProgressFrame progMon = new ProgressFrame(frame, "Preparing actions");

                    frame.setVisible(true);

                    progMon.setMaximum(25);
                    progMon.setIndeterminate(false);
                    progMon.setText("creating dialog...");

                    new Thread(new Runnable()
                    {
                    public void run()
                    {
                    Object syncObj = new Object();
                    // wait(500) needs the monitor of syncObj, which this block holds; nothing
                    // notifies the object, so each call is only a half-second pause.
                    synchronized (syncObj)
                    {
                        // j counts 1 to 25 alongside i, so 25 updates about 500 ms apart take
                        // roughly 12.5 seconds before close().
                        for (int j = 0, i = 0; i < 25; i++)
                        {
                            j++;
                            System.out.println(j);
                            progMon.setProgress(j);

                            try
                            {
                                syncObj.wait(500);
                            }
                            catch (InterruptedException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }

                    // After the last step the worker closes the popup; the parent frame stays open
                    // until the user exits.
                    progMon.close();
                    }
                    }).start();
                }
            });
    }
}
