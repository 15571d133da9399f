package org.renratia.geld;

import java.awt.Frame;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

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
    
    
    
    // Constants
    
    public final static String ACTION_CANCEL = "cancel";
}
