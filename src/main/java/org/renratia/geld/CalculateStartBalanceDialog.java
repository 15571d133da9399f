/*
 * Derives an account's start balance backwards from a balance the user enters: ok parses it,
 * subtracts every transaction amount of the account and stores the result. The dialog is always
 * modal. The account is only changed, not saved, so the caller must check isCancelled and save it.
 * Cancelling or closing the window leaves the start balance as it was.
 */
package org.renratia.geld;

import java.awt.Frame;
import java.math.BigDecimal;

import javax.swing.ActionMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;
import org.renratia.geld.domain.Account;
import org.renratia.geld.domain.Transaction;
import org.renratia.geld.util.BigDecimalStringConverter;

/**
 * Asks for the balance of an account after its last transaction, as the bank states it now, and
 * sets the start balance to match it. The caller saves the account.
 */
public class CalculateStartBalanceDialog extends GeldDialog {
    public CalculateStartBalanceDialog(Frame parent, Account account) {
        super(parent, true);
        this.account = account;
        initComponents();
        // The field is prefilled with the current balance only when a start balance is already
        // set; otherwise it starts empty.
        if (account.getStartBalance() != null) {
            balanceField.setText(AMOUNT_CONVERTER.convertForward(account.getBalance()));
        }
        setLocationRelativeTo(parent);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    // Actions

    @Action
    public void ok() {
        BigDecimal startBalance;
        try {
            startBalance = AMOUNT_CONVERTER.convertReverse(balanceField.getText());
        } catch (IllegalArgumentException e) {
            JOptionPane.showMessageDialog(this, "Het saldo is geen geldig bedrag.", "Foutmelding", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Undoes every transaction: an entered balance of 150.00 with transactions of +200.00 and
        // -30.00 gives 150 - 200 + 30 = -20.00, and -20 + 200 - 30 brings it back to 150. With no
        // transactions the start balance equals the entered balance.
        for (Transaction transaction: account.getTransactions()) {
            startBalance = startBalance.subtract(transaction.getAmount());
        }
        account.setStartBalance(startBalance);
        cancelled = false;
        dispose();
    }

    @Action
    public void cancel() {
        dispose();
    }

    // Private methods

    private void initComponents() {
        JLabel jLabel1 = new JLabel();
        balanceField = new JTextField(10);
        JButton okButton = new JButton(), cancelButton = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        ResourceMap resourceMap = Application.getInstance(GeldApp.class).getContext().getResourceMap(CalculateStartBalanceDialog.class);
        setTitle(resourceMap.getString("Form.title")); // NOI18N
        setName("Form"); // NOI18N
        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        balanceField.setName("balanceField"); // NOI18N

        ActionMap actionMap = Application.getInstance(GeldApp.class).getContext().getActionMap(CalculateStartBalanceDialog.class, this);
        okButton.setAction(actionMap.get("ok")); // NOI18N
        cancelButton.setAction(actionMap.get("cancel")); // NOI18N
        layoutForm(new JLabel[] {jLabel1}, new JComponent[] {balanceField}, okButton, cancelButton);
    }

    private final Account account;
    /**
     * Stays true unless ok succeeds, so closing the window counts as cancelling.
     */
    private boolean cancelled = true;
    private JTextField balanceField;

    private static final BigDecimalStringConverter AMOUNT_CONVERTER = new BigDecimalStringConverter();
}
