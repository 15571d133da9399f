/*
 * Edits the single counter account number of a rule: the constructor fills the field from the
 * rule, and ok requires a non-blank number, stores it trimmed and marks the dialog accepted
 * through the superclass. A rejected entry leaves the rule unchanged and the dialog open.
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
import org.renratia.geld.domain.CounterAccountRule;

/**
 * Edits the account number of a {@link CounterAccountRule}.
 */
public class CounterAccountRuleEditDialog extends RuleEditDialog<CounterAccountRule> {
    public CounterAccountRuleEditDialog(Frame parent, boolean modal, CounterAccountRule rule) {
        super(parent, modal, rule);
        initComponents();
        counterAccountNumberField.setText(rule.getCounterAccountNumber());
        setLocationRelativeTo(parent);
    }

    @Action
    public void ok() {
        // Blank or spaces-only input is refused; valid input is stored without its surrounding
        // spaces.
        if (counterAccountNumberField.getText().trim().isEmpty()) {
            JOptionPane.showMessageDialog(this, "Vul het rekeningnummer in.", "Foutmelding", JOptionPane.ERROR_MESSAGE);
            return;
        }
        getRule().setCounterAccountNumber(counterAccountNumberField.getText().trim());
        // Marked accepted only after the rule holds the new number, so a caller that sees it not
        // cancelled can rely on the change.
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
        counterAccountNumberField = new JTextField(15);
        JButton okButton = new JButton(), cancelButton = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        ResourceMap resourceMap = Application.getInstance(GeldApp.class).getContext().getResourceMap(CounterAccountRuleEditDialog.class);
        setTitle(resourceMap.getString("Form.title")); // NOI18N
        setName("Form"); // NOI18N
        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        counterAccountNumberField.setName("counterAccountNumberField"); // NOI18N

        ActionMap actionMap = Application.getInstance(GeldApp.class).getContext().getActionMap(CounterAccountRuleEditDialog.class, this);
        okButton.setAction(actionMap.get("ok")); // NOI18N
        cancelButton.setAction(actionMap.get("cancel")); // NOI18N
        layoutForm(new JComponent[] {jLabel1}, new JComponent[] {counterAccountNumberField}, okButton, cancelButton);
    }

    private JTextField counterAccountNumberField;
}
