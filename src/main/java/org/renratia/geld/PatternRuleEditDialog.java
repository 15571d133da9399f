/*
 * Shows one text field filled from a PatternRule and writes the text back into that same rule
 * object when the user accepts, then clears the inherited cancelled flag and closes. Cancelling
 * leaves the rule untouched. The form layout and the cancelled flag are inherited from
 * RuleEditDialog, and the two buttons are bound to the ok and cancel actions by name.
 */
package org.renratia.geld;

import java.awt.Frame;

import javax.swing.ActionMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;
import org.renratia.geld.domain.PatternRule;

/**
 * Edits the text fragment of a {@link PatternRule}.
 */
public class PatternRuleEditDialog extends RuleEditDialog<PatternRule> {
    /**
     * The field exists only after initComponents, so it is filled afterwards; centring comes last,
     * once the form has been laid out.
     */
    public PatternRuleEditDialog(Frame parent, boolean modal, PatternRule rule) {
        super(parent, modal, rule);
        initComponents();
        patternField.setText(rule.getPattern());
        setLocationRelativeTo(parent);
    }

    @Action
    public void ok() {
        // Only a completely empty field is refused, and the dialog stays open for correction; the
        // text is stored as typed, without trimming.
        if (patternField.getText().isEmpty()) {
            JOptionPane.showMessageDialog(this, "Vul het tekstfragment in.", "Foutmelding", JOptionPane.ERROR_MESSAGE);
            return;
        }
        getRule().setPattern(patternField.getText());
        setCancelled(false);
        dispose();
    }

    @Action
    @Override
    public void cancel() {
        super.cancel();
    }

    private void initComponents() {
        JLabel jLabel1 = new JLabel();
        patternField = new JTextField(30);
        JButton okButton = new JButton(), cancelButton = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        ResourceMap resourceMap = Application.getInstance(GeldApp.class).getContext().getResourceMap(PatternRuleEditDialog.class);
        setTitle(resourceMap.getString("Form.title")); // NOI18N
        setName("Form"); // NOI18N
        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        patternField.setName("patternField"); // NOI18N

        ActionMap actionMap = Application.getInstance(GeldApp.class).getContext().getActionMap(PatternRuleEditDialog.class, this);
        okButton.setAction(actionMap.get("ok")); // NOI18N
        cancelButton.setAction(actionMap.get("cancel")); // NOI18N
        layoutForm(new JComponent[] {jLabel1}, new JComponent[] {patternField}, okButton, cancelButton);
    }

    private JTextField patternField;
}
