package com.zalroro.swing;

import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * A tab header showing the tab's title and a button that closes the tab.
 */
public class ClosableTabComponent extends JPanel {
    private static final long serialVersionUID = 1L;
    final JTabbedPane pane;
    final JLabel title = new JLabel();

    /**
     * @param pane the tabbed pane whose tab component this becomes
     */
    public ClosableTabComponent(JTabbedPane pane) {
        super(new FlowLayout(FlowLayout.LEFT, 0, 0));
        this.pane = pane;
        setOpaque(false);
        title.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
        add(title);
        JButton closeButton = new JButton("x");
        closeButton.setMargin(new Insets(0, 2, 0, 2));
        closeButton.setContentAreaFilled(false);
        closeButton.setFocusable(false);
        closeButton.setToolTipText("Close this tab");
        closeButton.addActionListener(new TabCloseListener(this));
        add(closeButton);
    }

    /**
     * Takes the title of its tab once it is placed in the pane.
     */
    @Override
    public void addNotify() {
        super.addNotify();
        int index = pane.indexOfTabComponent(this);
        if (-1 != index) {
            title.setText(pane.getTitleAt(index));
        }
    }
}
