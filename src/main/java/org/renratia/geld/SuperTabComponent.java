/*
 * Builds a tab header holding a title label with an optional icon and, when closeable, a small
 * button that removes the tab's content component from the tabbed pane, which also removes that
 * tab. The pane and component are kept in fields so the button's listener can reach them.
 */
package org.renratia.geld;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

public class SuperTabComponent extends JPanel {
    public SuperTabComponent(final JTabbedPane tabbedPane, Icon icon,
            String title, final Component component, boolean closeable) {
        this.tabbedPane = tabbedPane;
        this.component = component;
        setOpaque(false);
        setLayout(new FlowLayout(FlowLayout.LEADING, 0, 0));
        final JLabel label = new JLabel(title);
        if (icon != null) {
            label.setIcon(icon);
        }
        add(label);
        if (closeable) {
            final JButton button = new JButton();
            button.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    SuperTabComponent.this.tabbedPane.remove(SuperTabComponent.this.component);
                }
            });
            final ResourceMap resourceMap = Application.getInstance(GeldApp.class).getContext().getResourceMap(SuperTabComponent.class);
            button.setIcon(resourceMap.getIcon("jButton1.icon")); // NOI18N
            // Zero margin, no border and no painted content area leave only the icon visible.
            button.setMargin(new Insets(0, 0, 0, 0));
            button.setBorder(null);
            button.setContentAreaFilled(false);
            add(button);
        }
    }
    
    private Component component;
    private JTabbedPane tabbedPane;
    
}
