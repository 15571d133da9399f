/*
 * Collects what to import and starts it: browse fills the file field from a file chooser filtered
 * by the known transaction sources, and importTransactions closes the dialog, checks the chosen
 * mode and returns a background task that hands either the files or the clipboard to the
 * application's import helper. Two radio buttons pick the mode, with files selected at start. When
 * the chosen mode has no usable input, no task is returned and nothing is imported. Errors from
 * the task go to the default uncaught exception handler.
 */
package org.renratia.geld;

import java.awt.Frame;
import java.io.File;

import javax.swing.ActionMap;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.Task;
import org.renratia.geld.domain.Account;
import org.renratia.geld.imp.FileTransactionSource;
import org.renratia.geld.imp.impl.ClipboardImporter;

/**
 * Lets the user import transactions from one or more bank files, or from the clipboard into one
 * account. The import itself runs in the background, since it shows its own dialogs on the event
 * thread.
 */
public class ImportTransactionsDialog extends GeldDialog {
    public ImportTransactionsDialog(Frame parent, boolean modal, GeldApp app) {
        super(parent, modal);
        this.parent = parent;
        this.app = app;
        initComponents();
        setLocationRelativeTo(parent);
    }

    // Actions

    @Action
    public void browse() {
        final JFileChooser fileChooser = new JFileChooser();
        fileChooser.setMultiSelectionEnabled(true);
        for (FileTransactionSource source: app.getFileTransactionSourceManager().getAllFileTransactionSources()) {
            fileChooser.addChoosableFileFilter(source);
        }
        // Each source serves as a file filter; "all files" is selected so that every file shows at
        // first.
        fileChooser.setFileFilter(fileChooser.getAcceptAllFileFilter());
        if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            final StringBuilder files = new StringBuilder();
            for (File file: fileChooser.getSelectedFiles()) {
                if (files.length() > 0) {
                    // Paths are joined with the platform path separator, so two files give
                    // "/data/a.csv:/data/b.csv" on Unix and use ";" on Windows.
                    files.append(File.pathSeparator);
                }
                files.append(file.getAbsolutePath());
            }
            filesField.setText(files.toString());
            // Choosing files also switches the mode to files.
            filesButton.setSelected(true);
        }
    }

    /**
     * Closes the dialog and imports in the background.
     */
    @Action
    public Task<Void, Void> importTransactions() {
        // The dialog closes first on every path, including the return with no input; its widgets
        // can still be read afterwards.
        dispose();
        final String files = filesField.getText();
        final Account account = (Account) accountComboBox.getSelectedItem();
        final boolean fromClipboard = clipboardButton.isSelected();
        // Clipboard mode needs an account and file mode needs non-blank file text; the input of
        // the other mode is ignored.
        if (fromClipboard ? (account == null) : files.trim().isEmpty()) {
            // A null task gives the framework nothing to run.
            return null;
        }
        return new Task<Void, Void>(app) {
            @Override
            protected Void doInBackground() {
                final TransactionImportHelper helper = app.getTransactionImportHelper();
                if (fromClipboard) {
                    final ClipboardImporter clipboardImporter = new ClipboardImporter();
                    // The clipboard importer is told which account the pasted rows belong to, and
                    // the helper gets the same account.
                    clipboardImporter.setAccount(account);
                    helper.doImport(parent, account, app.getAccounts(), app.getPosts(), clipboardImporter);
                } else {
                    // File mode passes every known source along with the joined file text,
                    // including any text edited by hand.
                    helper.doImport(parent, app.getAccounts(), app.getPosts(), app.getFileTransactionSourceManager().getAllFileTransactionSources(), files);
                }
                return null;
            }

            /**
             * An import that fails is reported as any uncaught error is.
             */
            @Override
            protected void failed(Throwable cause) {
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), cause);
            }
        };
    }

    @Action
    public void cancel() {
        dispose();
    }

    // Private methods

    private void initComponents() {
        filesButton = new JRadioButton();
        clipboardButton = new JRadioButton();
        filesField = new JTextField(40);
        // The choices are fixed from the accounts present when the dialog is built; with no
        // accounts the selection is null and a clipboard import is skipped.
        accountComboBox = new JComboBox<Account>(app.getAccounts().toArray(new Account[0]));
        final ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(filesButton);
        buttonGroup.add(clipboardButton);
        filesButton.setSelected(true);
        JButton browseButton = new JButton(), okButton = new JButton(), cancelButton = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        ResourceMap resourceMap = Application.getInstance(GeldApp.class).getContext().getResourceMap(ImportTransactionsDialog.class);
        setTitle(resourceMap.getString("Form.title")); // NOI18N
        setName("Form"); // NOI18N
        filesButton.setText(resourceMap.getString("filesButton.text")); // NOI18N
        filesButton.setName("filesButton"); // NOI18N
        clipboardButton.setText(resourceMap.getString("clipboardButton.text")); // NOI18N
        clipboardButton.setName("clipboardButton"); // NOI18N
        filesField.setName("filesField"); // NOI18N
        accountComboBox.setName("accountComboBox"); // NOI18N

        ActionMap actionMap = Application.getInstance(GeldApp.class).getContext().getActionMap(ImportTransactionsDialog.class, this);
        browseButton.setAction(actionMap.get("browse")); // NOI18N
        okButton.setAction(actionMap.get("importTransactions")); // NOI18N
        cancelButton.setAction(actionMap.get("cancel")); // NOI18N
        // The empty label fills the label slot of the browse button's row, keeping each radio
        // button paired by position with its own input.
        layoutForm(new JComponent[] {filesButton, new JLabel(), clipboardButton}, new JComponent[] {filesField, browseButton, accountComboBox}, okButton, cancelButton);
    }

    /**
     * Kept as the owner for the dialogs the import helper shows after this dialog is gone.
     */
    private final Frame parent;
    private final GeldApp app;
    private JRadioButton filesButton, clipboardButton;
    private JTextField filesField;
    private JComboBox<Account> accountComboBox;
}
