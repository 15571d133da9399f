/*
 * Shows a form prefilled from one account and, on OK, checks the number and the start balance
 * before writing all five values back and saving through the application's account manager. The
 * constructor builds the widgets first and then copies the account into them, so initComponents
 * must run before any field is set. Nothing is written to the account until both checks pass, so a
 * rejected entry leaves the account as it was and the dialog open. Callers read isCancelled after
 * the dialog closes to learn whether the account was saved.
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
import org.renratia.geld.domain.Account;
import org.renratia.geld.domain.Currency;
import org.renratia.geld.util.BigDecimalStringConverter;

/**
 * Edits an account's bank, account type, number, currency and start balance, and saves the
 * account when the user accepts the changes.
 */
public class AccountDialog extends GeldDialog {
    public AccountDialog(Frame parent, boolean modal, GeldApp app, Account account) {
        super(parent, modal);
        this.app = app;
        this.account = account;
        initComponents();
        bankNameField.setText(account.getBankName());
        accountTypeNameField.setText(account.getAccountTypeName());
        numberField.setText(account.getNumber());
        currencyComboBox.setSelectedItem(account.getCurrency());
        // A missing start balance shows as an empty field, which ok turns back into null.
        startBalanceField.setText((account.getStartBalance() != null) ? AMOUNT_CONVERTER.convertForward(account.getStartBalance()) : "");
        setLocationRelativeTo(parent);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    // Actions

    /**
     * Stores the values in the account and saves it. The number is required, and a start balance,
     * if given, must be an amount.
     */
    @Action
    public void ok() {
        // Trimmed before the empty check and stored trimmed, so a number made only of spaces is
        // refused.
        final String number = numberField.getText().trim();
        if (number.isEmpty()) {
            JOptionPane.showMessageDialog(this, "Vul het rekeningnummer in.", "Foutmelding", JOptionPane.ERROR_MESSAGE);
            return;
        }
        final BigDecimal startBalance;
        try {
            // Blank text means no start balance and gives null; any other text goes to the
            // converter, whose IllegalArgumentException marks it as not an amount.
            startBalance = startBalanceField.getText().trim().isEmpty() ? null : AMOUNT_CONVERTER.convertReverse(startBalanceField.getText());
        } catch (IllegalArgumentException e) {
            JOptionPane.showMessageDialog(this, "Het start saldo is geen geldig bedrag.", "Foutmelding", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Only reached when both checks passed, so the account is changed all at once or not at
        // all.
        account.setBankName(bankNameField.getText().trim());
        account.setAccountTypeName(accountTypeNameField.getText().trim());
        account.setNumber(number);
        account.setCurrency((Currency) currencyComboBox.getSelectedItem());
        account.setStartBalance(startBalance);
        // Saving comes before cancelled is cleared, so if saveAccount throws, the dialog stays
        // open and still reports cancelled.
        app.getAccountManager().saveAccount(account);
        cancelled = false;
        dispose();
    }

    @Action
    public void cancel() {
        dispose();
    }

    // Private methods

    private void initComponents() {
        // Labels pair with fields by their position in the two arrays given to layoutForm, so
        // label n must describe field n.
        JLabel jLabel1 = new JLabel(), jLabel2 = new JLabel(), jLabel3 = new JLabel(), jLabel4 = new JLabel(), jLabel5 = new JLabel();
        bankNameField = new JTextField(20);
        accountTypeNameField = new JTextField(20);
        numberField = new JTextField(15);
        currencyComboBox = new JComboBox<Currency>(Currency.values());
        startBalanceField = new JTextField(10);
        JButton okButton = new JButton(), cancelButton = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Titles and label texts come from the resource map for this class, under the keys used
        // below.
        ResourceMap resourceMap = Application.getInstance(GeldApp.class).getContext().getResourceMap(AccountDialog.class);
        setTitle(resourceMap.getString("Form.title")); // NOI18N
        setName("Form"); // NOI18N
        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel2.setText(resourceMap.getString("jLabel2.text")); // NOI18N
        jLabel3.setText(resourceMap.getString("jLabel3.text")); // NOI18N
        jLabel4.setText(resourceMap.getString("jLabel4.text")); // NOI18N
        jLabel5.setText(resourceMap.getString("jLabel5.text")); // NOI18N
        bankNameField.setName("bankNameField"); // NOI18N
        accountTypeNameField.setName("accountTypeNameField"); // NOI18N
        numberField.setName("numberField"); // NOI18N
        currencyComboBox.setName("currencyComboBox"); // NOI18N
        startBalanceField.setName("startBalanceField"); // NOI18N

        // The action map exposes the @Action methods of this instance by name, so the keys "ok"
        // and "cancel" must match the method names.
        ActionMap actionMap = Application.getInstance(GeldApp.class).getContext().getActionMap(AccountDialog.class, this);
        okButton.setAction(actionMap.get("ok")); // NOI18N
        cancelButton.setAction(actionMap.get("cancel")); // NOI18N
        layoutForm(new JLabel[] {jLabel1, jLabel2, jLabel3, jLabel4, jLabel5}, new JComponent[] {bankNameField, accountTypeNameField, numberField, currencyComboBox, startBalanceField}, okButton, cancelButton);
    }

    private final GeldApp app;
    private final Account account;
    /**
     * Starts as true, so closing the window counts as cancelling.
     */
    private boolean cancelled = true;
    private JTextField bankNameField, accountTypeNameField, numberField, startBalanceField;
    private JComboBox<Currency> currencyComboBox;

    /**
     * Shared by every dialog of this class; turns amounts into text for display and text back into
     * amounts on OK.
     */
    private static final BigDecimalStringConverter AMOUNT_CONVERTER = new BigDecimalStringConverter();
}
