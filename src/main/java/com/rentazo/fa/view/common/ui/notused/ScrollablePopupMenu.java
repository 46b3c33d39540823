/*
 * Keeps every added item in subMenus and shows a window of visibleRows of them starting at
 * indexVisible, hiding the rest; each scroll shifts the window by one item, hiding one end and
 * revealing the other. Each arrow button runs a Swing timer while hovered or pressed, calling
 * scrollUp or scrollDown on every tick and speeding up after several ticks. The arrow buttons are
 * inserted around the items when the menu is shown.
 */
package com.rentazo.fa.view.common.ui.notused;

import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.util.Util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.Timer;

/**
 * A popup menu that shows only a limited number of items at a time (5 by default)
 * and scrolls through the rest while the mouse hovers over or presses the
 * up/down buttons at its top and bottom.
 */
public class ScrollablePopupMenu extends JPopupMenu
{
    /**
     * Read by add and both scroll methods; changing it doesn't re-hide or reveal items already
     * added.
     */
    private int visibleRows = 5;

    /**
     * Index into subMenus of the first shown item; setStartingRow sets it without changing which
     * items are visible.
     */
    private int indexVisible = 0;

    private List subMenus = new ArrayList();

    private static Icon upImage = ViewDefaults.getMoveUpImageIcon();

    private static Icon downImage = ViewDefaults.getMoveDownImageIcon();

    private ScrollActionButton upButton;

    private ScrollActionButton downButton;

    public ScrollablePopupMenu(String name)
    {
        super(name);
        init();
    }


    public ScrollablePopupMenu()
    {
        init();
    }


    /**
     * The result of getImageResourceFolder is discarded; if any step throws, the trace is printed
     * and the buttons not yet built stay null.
     */
    private void init()
    {
        try
        {
            Util.getImageResourceFolder();

            upButton = new ScrollUpButton();

            downButton = new ScrollDownButton();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }


    public void setVisibleRowCount(int rowCount)
    {
        int oldRowCount = this.visibleRows;
        this.visibleRows = rowCount;
    }


    public int getVisibleRowCount()
    {
        return visibleRows;

    }


    public void setStartingRow(int row)
    {
        indexVisible = row;
    }


    public int getStartingRow()
    {
        return indexVisible;
    }


    public void setVisible(boolean state)
    {
        add(upButton, 0);

        // +1 cause we add top index button;
        add(downButton, subMenus.size() + 1);

        super.setVisible(state);
    }


    public JMenuItem add(JMenuItem item)
    {
        super.add(item);
        subMenus.add(item);

        // Items past the first visibleRows start hidden: with 5 rows, the sixth item added and
        // every later one are hidden.
        if (subMenus.size() > visibleRows)
        {
            item.setVisible(false);
        }

        return item;
    }


    // cut the selection path back to this menu so any open submenus close
    private void closeOpenedSubMenus()
    {
        MenuSelectionManager msm = MenuSelectionManager.defaultManager();
        MenuElement[] elms = msm.getSelectedPath();

        int i = 0;

        for(; i < elms.length; i++)
        {
            if (elms[i] == this)
            {
                break;
            }
        }

        // Keeps the path up to and including this menu: for a path [bar, menu, this, sub,
        // subItem], i is 2 and three elements are kept.
        MenuElement[] newMenuElements = new MenuElement[i + 1];
        System.arraycopy(elms, 0, newMenuElements, 0, i + 1);
        msm.setSelectedPath(newMenuElements);
    }


    private void scrollUp()
    {
        closeOpenedSubMenus();

        // can't move up if we are at first element
        if (indexVisible == 0)
        {
            return;
        }

        // After decrementing, indexVisible + visibleRows is the old window's last item: with 5
        // rows and indexVisible going from 3 to 2, item 7 is hidden and item 2 shown.
        indexVisible--;

        ((JComponent)subMenus.get(indexVisible + visibleRows)).setVisible(false);
        ((JComponent)subMenus.get(indexVisible)).setVisible(true);
    }


    /**
     * With 5 rows, 8 items and indexVisible 2, item 2 is hidden and item 7 shown, then the window
     * starts at 3; from there 3 + 5 ≥ 8 stops further scrolling.
     */
    private void scrollDown()
    {
        closeOpenedSubMenus();

        // can't move down if we are at last element
        if (indexVisible + visibleRows >= subMenus.size())
        {
            return;
        }

        ((JComponent)subMenus.get(indexVisible)).setVisible(false);
        ((JComponent)subMenus.get(indexVisible + visibleRows)).setVisible(true);

        indexVisible++;
    }

    class ScrollUpButton extends ScrollActionButton
    {
        public ScrollUpButton()
        {
            super(upImage);
        }


        protected void doScroll()
        {
            scrollUp();
        }
    }

    class ScrollDownButton extends ScrollActionButton
    {
        public ScrollDownButton()
        {
            super(downImage);
        }


        protected void doScroll()
        {
            scrollDown();
        }
    }

    abstract class ScrollActionButton extends JButton implements MouseListener
    {
        private Timer timer;
        private float delay = 0f;
        private int counter = 0;

        public ScrollActionButton(Icon image)
        {
            super(image);

            setBorderPainted(false);
            setContentAreaFilled(false);
            addMouseListener(this);

            // The first tick fires at once because the initial delay is 0; startScroll sets the
            // repeat delay to 100 ms before starting, so the 250 here is replaced before the timer
            // first runs.
            timer = new Timer(250, new ScrollActionListener());
            timer.setInitialDelay(0);
        }


        class ScrollActionListener implements ActionListener
        {
            public void actionPerformed(ActionEvent e)
            {
                // The counter counts ticks since the scroll started, so the first nine scrolls are
                // 100 ms apart and later ones 45 ms apart.
                if (counter > 7)
                {
                    timer.setDelay(45);
                }

                doScroll();
                counter++;
            }
        }


        protected abstract void doScroll();


        public void mouseClicked(MouseEvent e)
        {
            System.out.println("mouseClicked");
        }


        public void mouseEntered(MouseEvent e)
        {
            startScroll();
        }


        public void mouseExited(MouseEvent e)
        {
            stopScroll();
        }


        public void mousePressed(MouseEvent e)
        {
            startScroll();
        }


        public void mouseReleased(MouseEvent e)
        {
            stopScroll();
        }


        /**
         * The isRunning check stops a press that follows an enter from resetting the counter and
         * the speed mid-scroll.
         */
        private void startScroll()
        {
            if (!timer.isRunning())
            {
                counter = 0;
                timer.setDelay(100);
                timer.start();
            }
        }


        private void stopScroll()
        {
            if (timer.isRunning())
            {
                System.out.println("mouseRelease stopping timer");
                timer.stop();
            }
        }
    }
}
