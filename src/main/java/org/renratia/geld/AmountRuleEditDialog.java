/*
 * Edits an amount rule in a dialog: the constructor builds the widgets and copies the rule's
 * direction, comparison type and amount into them, and ok parses the amount before writing all
 * three back. The rule is changed only after the amount parses, so an invalid entry leaves it
 * unchanged and the dialog open. Acceptance is recorded through setCancelled on the superclass,
 * which also holds the rule returned by getRule.
 */
package org.renratia.geld;

import java.awt.Frame;
import java.math.BigDecimal;

import javax.swing.ActionMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;
import org.renratia.geld.domain.AmountRule;
import org.renratia.geld.util.BigDecimalStringConverter;

/**
 * Edits the direction, the comparison and the amount of an {@link AmountRule}.
 */
public class AmountRuleEditDialog extends RuleEditDialog<AmountRule> {
    public AmountRuleEditDialog(Frame parent, boolean modal, AmountRule rule) {
        super(parent, modal, rule);
        initComponents();
        directionComboBox.setSelectedItem(rule.getDirection());
        comparisonTypeComboBox.setSelectedItem(rule.getComparisonType());
        // A rule without an amount starts with an empty field.
        amountField.setText((rule.getAmount() != null) ? AMOUNT_CONVERTER.convertForward(rule.getAmount()) : "");
        setLocationRelativeTo(parent);
    }

    @Action
    public void ok() {
        final BigDecimal amount;
        try {
            // There is no blank check here: the converter alone decides whether the text is an
            // amount, and its IllegalArgumentException keeps the dialog open with an error
            // message.
            amount = AMOUNT_CONVERTER.convertReverse(amountField.getText());
        } catch (IllegalArgumentException e) {
            JOptionPane.showMessageDialog(this, "Het bedrag is ongeldig.", "Foutmelding", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The combo boxes are filled from the enum values, so these casts always match.
        getRule().setDirection((AmountRule.Direction) directionComboBox.getSelectedItem());
        getRule().setComparisonType((AmountRule.ComparisonType) comparisonTypeComboBox.getSelectedItem());
        getRule().setAmount(amount);
        // Marked accepted only after the rule holds all three new values.
        setCancelled(false);
        dispose();
    }

    @Action
    @Override
    public void cancel() {
        super.cancel();
    }

    private void initComponents() {
        JLabel jLabel1 = new JLabel(), jLabel2 = new JLabel(), jLabel3 = new JLabel();
        directionComboBox = new JComboBox<AmountRule.Direction>(AmountRule.Direction.values());
        comparisonTypeComboBox = new JComboBox<AmountRule.ComparisonType>(AmountRule.ComparisonType.values());
        amountField = new JTextField(10);
        JButton okButton = new JButton(), cancelButton = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        ResourceMap resourceMap = Application.getInstance(GeldApp.class).getContext().getResourceMap(AmountRuleEditDialog.class);
        setTitle(resourceMap.getString("Form.title")); // NOI18N
        setName("Form"); // NOI18N
        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel2.setText(resourceMap.getString("jLabel2.text")); // NOI18N
        jLabel3.setText(resourceMap.getString("jLabel3.text")); // NOI18N
        directionComboBox.setName("directionComboBox"); // NOI18N
        comparisonTypeComboBox.setName("comparisonTypeComboBox"); // NOI18N
        amountField.setName("amountField"); // NOI18N

        ActionMap actionMap = Application.getInstance(GeldApp.class).getContext().getActionMap(AmountRuleEditDialog.class, this);
        okButton.setAction(actionMap.get("ok")); // NOI18N
        cancelButton.setAction(actionMap.get("cancel")); // NOI18N
        // The three labels line up with the direction, comparison and amount widgets by array
        // position.
        layoutForm(new JComponent[] {jLabel1, jLabel2, jLabel3}, new JComponent[] {directionComboBox, comparisonTypeComboBox, amountField}, okButton, cancelButton);
    }

    private JComboBox<AmountRule.Direction> directionComboBox;
    private JComboBox<AmountRule.ComparisonType> comparisonTypeComboBox;
    private JTextField amountField;

    private static final BigDecimalStringConverter AMOUNT_CONVERTER = new BigDecimalStringConverter();
}
