package org.renratia.geld;

import java.awt.Frame;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;

import org.jdesktop.application.Application;

/**
 * A basic JDialog implementation which handles the ESC-key.
 *
 */
public abstract class GeldDialog extends JDialog {

    protected GeldDialog(Frame parent, boolean modal) {
        super(parent, modal);

        // The action map is built for the concrete subclass. A subclass gets ESC handling only if
        // it defines an action named "cancel".
        ActionMap actionMap = Application.getInstance().getContext().getActionMap(this);
        Action cancelAction = actionMap.get(ACTION_CANCEL);

        if (cancelAction != null) {
            // This binding makes ESC work whichever component inside the dialog has focus.
            rootPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), ACTION_CANCEL);
            rootPane.getActionMap().put(ACTION_CANCEL, cancelAction);
        }
    }

    /**
     * Closes the dialog without applying its changes. A subclass marks its own implementation
     * with {@code @Action} so that the ESC key calls it.
     */
    public abstract void cancel();

    /**
     * Lays the dialog out as a form: each label (or other component) beside its field, and the
     * buttons in a row below them, on the right. The first button is the default button.
     */
    protected void layoutForm(JComponent[] labels, JComponent[] fields, JButton... buttons) {
        final GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        final GroupLayout.ParallelGroup labelColumn = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
        final GroupLayout.ParallelGroup fieldColumn = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
        final GroupLayout.SequentialGroup rows = layout.createSequentialGroup();
        for (int i = 0; i < labels.length; i++) {
            if (labels[i] instanceof JLabel) {
                ((JLabel) labels[i]).setLabelFor(fields[i]);
            }
            labelColumn.addComponent(labels[i]);
            fieldColumn.addComponent(fields[i]);
            rows.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(labels[i])
                .addComponent(fields[i], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE));
        }
        final GroupLayout.SequentialGroup buttonRow = layout.createSequentialGroup().addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE);
        final GroupLayout.ParallelGroup buttonColumn = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
        for (JButton button: buttons) {
            buttonRow.addComponent(button);
            buttonColumn.addComponent(button);
        }
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup().addGroup(labelColumn).addGroup(fieldColumn))
            .addGroup(buttonRow));
        layout.setVerticalGroup(rows.addGap(18).addGroup(buttonColumn));
        getRootPane().setDefaultButton(buttons[0]);
        pack();
    }
    
    
    
    // Constants
    
    public final static String ACTION_CANCEL = "cancel";
}
