/*
 * Provides a tab component for a JTabbedPane: a title label plus a hand-drawn close button. Both
 * find their tab by asking the pane for the index of this header. The header therefore works only
 * once it is installed as a tab component; otherwise the label shows no text and closing does
 * nothing. The button reaches the pane through a weak reference. A static mouse listener shows the
 * button border only while the pointer is over it.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.ref.WeakReference;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.plaf.basic.BasicButtonUI;

/** Tab component showing the tab title and a close button. */
public class TabHeader extends JPanel
{
    /* MEMBER VARIABLES */
    protected WeakReference<JTabbedPane> tabbedPane;

    /* CONSTRUCTOR */
    public TabHeader (final JTabbedPane tabs)
    {
        // Zero gaps in FlowLayout leave all spacing to the borders set below.
        super (new FlowLayout (FlowLayout.LEFT, 0, 0));
        try
        {
            // A null pane is reported through the catch below, leaving the header with no label or
            // button.
            if (tabs == null) { throw new NullPointerException (nullTabMessage); }

            tabbedPane = new WeakReference<JTabbedPane> (tabs);
            // Non-opaque, so the tab's own background shows through.
            setOpaque (false);

            // make JLabel read titles from JTabbedPane
            JLabel label = new JLabel()
            {
                public String getText()
                {
                    // The text is looked up on each call, so a title changed on the pane appears
                    // without the label being updated. It is null while the header is not a tab
                    // component.
                    int i = tabs.indexOfTabComponent (TabHeader.this);
                    if (i != -1) { return tabs.getTitleAt (i); }
                    return null;
                }
            };

            add (label);
            // add more space between the label and the button
            label.setBorder (BorderFactory.createEmptyBorder (0, 0, 0, 5));
            // tab button
            JButton button = new CloseTabButton();
            add (button);
            // add more space to the top of the component
            setBorder (BorderFactory.createEmptyBorder (2, 0, 0, 0));
        } catch (Exception e) { ExceptionMonitor.add (e); }
    }

    /* MEMBER CLASSES */
    private class CloseTabButton extends JButton implements ActionListener
    {
        /* MEMBER VARIABLES */
        private BasicStroke stroke = new BasicStroke (2);

        /* CONSTRUCTOR */
        public CloseTabButton()
        {
            try
            {
                // Square dimensions to present as single close button
                int size = 17;
                // 17x17 px; the cross in paintComponent is sized to this.
                setPreferredSize (new Dimension (size, size));
                // The basic UI lets paintComponent control the look, and the empty updateUI keeps
                // it from being replaced on look-and-feel changes.
                setUI (new BasicButtonUI());
                // Make transparent
                setContentAreaFilled (false);
                // Not focusable, so clicking close does not take focus from the tab content.
                setFocusable (false);
                setBorder (BorderFactory.createEtchedBorder());
                // The border stays hidden until hoverListener turns it on during mouseover.
                setBorderPainted (false);
                // React to mouseover
                addMouseListener (hoverListener);
                // Rollover tracking makes getModel().isRollover() true under the pointer, which
                // the paint code uses for the magenta colour.
                setRolloverEnabled (true);
                // Close the tab when pressed
                addActionListener (this);
            } catch (Exception e) { ExceptionMonitor.add (e); }
        }

        /* INTERFACE */

        /** ActionListener delegation */
        public void actionPerformed (ActionEvent e)
        {
            try
            {
                JTabbedPane tabbedPaneRef = tabbedPane.get();
                // If the pane has been garbage collected, the click does nothing.
                if (tabbedPaneRef == null) { return; }
                int i = tabbedPaneRef.indexOfTabComponent (TabHeader.this);
                try
                {
                    // The index is -1 once this header is no longer a tab component. Removing by
                    // index drops the tab together with this header.
                    if (i != -1) { try { tabbedPaneRef.remove (i); } catch (Exception e3) { throw e3; } }
                } catch (Exception e2) { throw e2; }
            } catch (Exception ex) { ExceptionMonitor.add (ex); }
        }

        /** Ignore look-and-feel UI updates */
        public void updateUI(){}

        /** Hand draw button appearance */
        protected void paintComponent (Graphics g)
        {
            try
            {
                super.paintComponent (g);
                // The copied Graphics keeps the translate and stroke from leaking into the
                // caller's context; it is disposed at the end.
                Graphics2D g2 = (Graphics2D) g.create();
                // Show "pressed" state
                try
                {
                    // A 1 px shift down and right gives a pressed look.
                    if (getModel().isPressed()) { try { g2.translate (1, 1); } catch (Exception e3) { throw e3; } }
                } catch (Exception e2) { throw e2; }
                // Thicker stroke
                try
                {
                    g2.setStroke (stroke);
                    // Default color (for "close" symbol)
                    g2.setColor (Color.BLACK);
                    // Switch color on rollover
                    if (getModel().isRollover()) { g2.setColor (Color.MAGENTA); }
                } catch (Exception e4) { throw e4; }
                // At 17x17 the two lines run from (6,6) to (10,10) and from (10,6) to (6,10),
                // forming a small cross.
                int delta = 6;
                g2.drawLine (delta, delta, getWidth() - delta - 1, getHeight() - delta - 1);
                g2.drawLine (getWidth() - delta - 1, delta, delta, getHeight() - delta - 1);
                g2.dispose();
            } catch (Exception ex) { ExceptionMonitor.add (ex); }
        }
    }

    /* CONSTANTS */
    private static final MouseListener hoverListener = new MouseAdapter()
    {
        // One static listener is shared by every close button. It acts on any AbstractButton and
        // ignores other components.
        public void mouseEntered (MouseEvent e)
        {
            try
            {
                Component component = e.getComponent();
                if (component instanceof AbstractButton)
                {
                    AbstractButton button = (AbstractButton) component;
                    button.setBorderPainted (true);
                }
            } catch (Exception ex) { ExceptionMonitor.add (ex); }
        }

        public void mouseExited (MouseEvent e)
        {
            try
            {
                Component component = e.getComponent();
                if (component instanceof AbstractButton)
                {
                    AbstractButton button = (AbstractButton) component;
                    button.setBorderPainted (false);
                }
            } catch (Exception ex) { ExceptionMonitor.add (ex); }
        }
    };

    /**
     * It is only read by the constructor, which runs after static initialisation, so its position
     * after hoverListener does not matter.
     */
    private static final String nullTabMessage;
    static
    {
        char[] array = "".toCharArray();
        // Each char is XORed with 67 and then with one of seven constants chosen by index modulo
        // 7.
        for (int i = 0, n = array.length; i < n; i++) { array[i] = (char) (array[i] ^ (67 ^ ((i % 7) == 6 ? 6 : (i % 7) == 0 ? 109 : (i % 7) == 5 ? 22 : (i % 7) == 1 ? 96 : (i % 7) == 3 ? 31 : (i % 7) == 4 ? 28 : 70))); }
        nullTabMessage = new String (array).intern();
    }
}
