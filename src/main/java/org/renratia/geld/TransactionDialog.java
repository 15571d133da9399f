package org.renratia.geld;

import java.awt.Frame;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;

import javax.swing.ActionMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;
import org.renratia.geld.domain.Account;
import org.renratia.geld.domain.Transaction;
import org.renratia.geld.util.BigDecimalStringConverter;
import org.renratia.geld.util.DateStringConverter;

/**
 * Edits the date, amount, counter account, name and description of a transaction. The values are
 * written into the transaction only when the user accepts them.
 */
public class TransactionDialog extends GeldDialog {
    /**
     * @param navigable Whether Previous and Next walk through the transactions of the iterator.
     * @param readOnly Whether the transaction is only shown, not changed.
     * @param iterator The transactions to walk through, or {@code null}.
     * @param app The application, which saves the changes, or {@code null}.
     * @param saveAccount Whether an accepted change saves the transaction's account.
     * @param updatePosts Whether an accepted change is offered to the application's posts.
     */
    public TransactionDialog(Frame parent, boolean modal, Transaction transaction, boolean navigable, boolean readOnly, ListIterator<Transaction> iterator, GeldApp app, boolean saveAccount, boolean updatePosts) {
        super(parent, modal);
        this.iterator = iterator;
        this.app = app;
        this.saveAccount = saveAccount;
        this.updatePosts = updatePosts;
        initComponents();
        previousButton.setVisible(navigable);
        nextButton.setVisible(navigable);
        okButton.setEnabled(! readOnly);
        showTransaction(transaction);
        setLocationRelativeTo(parent);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    // Actions

    @Action
    public void ok() {
        if (store()) {
            dispose();
        }
    }

    @Action
    public void cancel() {
        dispose();
    }

    @Action
    public void previous() {
        if (store()) {
            showTransaction(iterator.previous());
        }
    }

    @Action
    public void next() {
        if (store()) {
            showTransaction(iterator.next());
        }
    }

    // Private methods

    private void showTransaction(Transaction transaction) {
        this.transaction = transaction;
        dateField.setText((transaction.getDate() != null) ? DATE_CONVERTER.convertForward(transaction.getDate()) : "");
        amountField.setText((transaction.getAmount() != null) ? AMOUNT_CONVERTER.convertForward(transaction.getAmount()) : "");
        accountNumberField.setText(transaction.getAccountNumber());
        nameField.setText(transaction.getName());
        descriptionArea.setText(transaction.getDescription());
        if (iterator != null) {
            previousButton.setEnabled(iterator.hasPrevious());
            nextButton.setEnabled(iterator.hasNext());
        }
        shownTexts = fieldTexts();
    }

    private List<String> fieldTexts() {
        return Arrays.asList(dateField.getText(), amountField.getText(), accountNumberField.getText(), nameField.getText(), descriptionArea.getText());
    }

    /**
     * Writes the values into the transaction and saves it as asked, unless the user changed none
     * of them. A value that can't be read is reported, and then nothing is written.
     */
    private boolean store() {
        if (fieldTexts().equals(shownTexts)) {
            return true;
        }
        final Date date;
        final BigDecimal amount;
        try {
            date = DATE_CONVERTER.convertReverse(dateField.getText());
            amount = AMOUNT_CONVERTER.convertReverse(amountField.getText());
        } catch (RuntimeException e) {
            JOptionPane.showMessageDialog(this, "De datum of het bedrag is ongeldig.", "Foutmelding", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (date == null) {
            JOptionPane.showMessageDialog(this, "De datum is verplicht.", "Foutmelding", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        transaction.setDate(date);
        transaction.setAmount(amount);
        transaction.setAccountNumber(emptyToNull(accountNumberField.getText()));
        transaction.setName(emptyToNull(nameField.getText()));
        transaction.setDescription(emptyToNull(descriptionArea.getText()));
        if (saveAccount) {
            final Account account = transaction.getAccount();
            account.sortTransactions();
            app.getAccountManager().saveAccount(account);
            account.transactionsChanged();
        }
        if (updatePosts) {
            app.getPostManager().transactionChanged(app.getPosts(), transaction);
        }
        cancelled = false;
        return true;
    }

    private static String emptyToNull(String text) {
        return ((text == null) || text.trim().isEmpty()) ? null : text.trim();
    }

    private void initComponents() {
        JLabel jLabel1 = new JLabel(), jLabel2 = new JLabel(), jLabel3 = new JLabel(), jLabel4 = new JLabel(), jLabel5 = new JLabel();
        dateField = new JTextField(12);
        amountField = new JTextField(12);
        accountNumberField = new JTextField(20);
        nameField = new JTextField(30);
        descriptionArea = new JTextArea(4, 32);
        JScrollPane jScrollPane1 = new JScrollPane(descriptionArea);
        previousButton = new JButton();
        nextButton = new JButton();
        okButton = new JButton();
        JButton cancelButton = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        ResourceMap resourceMap = Application.getInstance(GeldApp.class).getContext().getResourceMap(TransactionDialog.class);
        setTitle(resourceMap.getString("Form.title")); // NOI18N
        setName("Form"); // NOI18N
        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel2.setText(resourceMap.getString("jLabel2.text")); // NOI18N
        jLabel3.setText(resourceMap.getString("jLabel3.text")); // NOI18N
        jLabel4.setText(resourceMap.getString("jLabel4.text")); // NOI18N
        jLabel5.setText(resourceMap.getString("jLabel5.text")); // NOI18N
        dateField.setName("dateField"); // NOI18N
        amountField.setName("amountField"); // NOI18N
        accountNumberField.setName("accountNumberField"); // NOI18N
        nameField.setName("nameField"); // NOI18N
        descriptionArea.setName("descriptionArea"); // NOI18N

        ActionMap actionMap = Application.getInstance(GeldApp.class).getContext().getActionMap(TransactionDialog.class, this);
        previousButton.setAction(actionMap.get("previous")); // NOI18N
        nextButton.setAction(actionMap.get("next")); // NOI18N
        okButton.setAction(actionMap.get("ok")); // NOI18N
        cancelButton.setAction(actionMap.get("cancel")); // NOI18N
        layoutForm(new JLabel[] {jLabel1, jLabel2, jLabel3, jLabel4, jLabel5}, new JComponent[] {dateField, amountField, accountNumberField, nameField, jScrollPane1}, previousButton, nextButton, okButton, cancelButton);
        getRootPane().setDefaultButton(okButton);
    }

    private Transaction transaction;
    private List<String> shownTexts;
    private final ListIterator<Transaction> iterator;
    private final GeldApp app;
    private final boolean saveAccount, updatePosts;
    /**
     * Starts as true, and becomes false once a change has been written into a transaction.
     */
    private boolean cancelled = true;
    private JTextField dateField, amountField, accountNumberField, nameField;
    private JTextArea descriptionArea;
    private JButton previousButton, nextButton, okButton;

    private static final DateStringConverter DATE_CONVERTER = new DateStringConverter();
    private static final BigDecimalStringConverter AMOUNT_CONVERTER = new BigDecimalStringConverter();
}
