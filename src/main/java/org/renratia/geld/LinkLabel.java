/*
 * Shows its text in blue with a hand cursor, and turns a mouse click, or a press of Enter or
 * Space, into an ActionEvent with the label as its source, sent to the one listener given at
 * construction.
 */
package org.renratia.geld;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

/**
 * A label which looks like a hyperlink. A click, or Enter or Space while it has the focus, calls
 * its listener.
 */
public class LinkLabel extends JLabel {
    public LinkLabel(String text, final ActionListener listener) {
        super(text);
        setForeground(Color.BLUE);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // The command string is the label text read at the moment of the click, so a later
                // setText changes what the listener receives; the key handler below builds the
                // same event.
                listener.actionPerformed(new ActionEvent(LinkLabel.this, ActionEvent.ACTION_PERFORMED, getText()));
            }
        });
        addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if ((e.getKeyCode() == KeyEvent.VK_ENTER) || (e.getKeyCode() == KeyEvent.VK_SPACE)) {
                    listener.actionPerformed(new ActionEvent(LinkLabel.this, ActionEvent.ACTION_PERFORMED, getText()));
                }
            }
        });
    }
}
