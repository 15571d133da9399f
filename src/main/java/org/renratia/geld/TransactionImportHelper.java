/*
 * Imports bank transactions through a shared TransactionImporter and reports the outcome to the
 * user in Swing dialogs. Each doImport first sets the importer's accounts, frame, posts and
 * source, then calls its doImport, because the importer keeps that state between calls. Results
 * come back per Account as {imported, skipped} counts and, for the multi-file variant, as counts
 * per account number that matched no known account. When an account received transactions but has
 * no start balance, the user is offered CalculateStartBalanceDialog, and the account is saved
 * through AccountManager unless that dialog is cancelled. Every dialog goes through
 * doOnEventThread, which blocks the calling thread until the dialog code has run on the event
 * dispatch thread.
 */
package org.renratia.geld;

import static javax.swing.JOptionPane.ERROR_MESSAGE;
import static javax.swing.JOptionPane.INFORMATION_MESSAGE;
import static javax.swing.JOptionPane.WARNING_MESSAGE;
import static javax.swing.JOptionPane.YES_NO_OPTION;
import static javax.swing.JOptionPane.YES_OPTION;

import java.awt.Component;
import java.awt.Frame;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.renratia.geld.domain.Account;
import org.renratia.geld.domain.Post;
import org.renratia.geld.exception.GeldException;
import org.renratia.geld.imp.FileTransactionSource;
import org.renratia.geld.imp.FileTransactionSourceManager;
import org.renratia.geld.imp.TransactionSource;
import org.renratia.geld.logic.AccountManager;
import org.renratia.geld.logic.TransactionImporter;
import org.renratia.geld.util.AccountUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TransactionImportHelper {
    /**
     * Imports from one source but reports only on the given account. Its entry in the result map
     * is {imported, skipped}, and nothing is shown when the imported count is zero.
     */
    public void doImport(Frame parent, Account account, List<Account> accounts, List<Post> posts, final TransactionSource transactionSource) {
        transactionImporter.setAccounts(accounts);
        transactionImporter.setFrame(parent);
        transactionImporter.setPosts(posts);
        transactionImporter.setTransactionSource(transactionSource);
        TransactionImporter.ImportResult result = transactionImporter.doImport();
        final Long[] transactionsImported = result.getImportedTransactions().get(account);
        if (transactionsImported[0] > 0) {
            // Transactions were imported
            if (account.getStartBalance() == null) {
                // With {12, 3} the text reads "12 ... en 3 overgeslagen". With {12, 0} the skipped
                // part is left out. Here the counts go into the start balance question rather than
                // into a separate information message.
                if (showConfirmDialog(parent, "Er zijn " + transactionsImported[0] + " mutaties geïmporteerd" + ((transactionsImported[1] > 0) ? (" en " + transactionsImported[1] + " overgeslagen") : "") + ".\nHet start saldo van de rekening is nog niet ingesteld. Wilt u dit nu doen?\n(Doe het alleen als u alle mutaties tot nu toe heeft geïmporteerd.)", "Start Saldo Berekenen?", YES_NO_OPTION) == YES_OPTION) {
                    // The dialog is built and shown on the event thread. The account is persisted
                    // only when the dialog reports it was not cancelled.
                    doOnEventThread(new Runnable() {
                        @Override
                        public void run() {
                            CalculateStartBalanceDialog dialog = new CalculateStartBalanceDialog(parent, account);
                            dialog.setVisible(true);
                            if (! dialog.isCancelled()) {
                                accountManager.saveAccount(account);
                            }
                        }
                    });
                }
            } else {
                // The start balance is already set, so the counts are only reported.
                showMessageDialog(parent, "Er zijn " + transactionsImported[0] + " mutaties geïmporteerd" + ((transactionsImported[1] > 0) ? (" en " + transactionsImported[1] + " overgeslagen") : "") + ".", "Mutaties Geïmporteerd", INFORMATION_MESSAGE);
            }
        }
    }

    /**
     * The files string holds paths separated by File.pathSeparator, and each path is trimmed. A
     * file whose format is not recognised, or whose import throws, gets its own error dialog and
     * is skipped, so the remaining files are still imported.
     */
    public void doImport(final Frame parent, final List<Account> accounts, List<Post> posts, FileTransactionSource[] fileTransactionSources, String files) {
        // These maps accumulate totals over all files, so each account is reported and asked about
        // once.
        Map<Account, Long[]> importedCounts = new HashMap<Account, Long[]>(); // Account -> Long[] {imported, skipped}
        Map<String, Long> notImportedCounts = new HashMap<String, Long>(); // account number -> count
        boolean someFilesSuccessfullyImported = false;
        transactionImporter.setAccounts(accounts);
        transactionImporter.setFrame(parent);
        transactionImporter.setPosts(posts);
        StringTokenizer tokenizer = new StringTokenizer(files, File.pathSeparator);
        while (tokenizer.hasMoreTokens()) {
            final File file = new File(tokenizer.nextToken().trim());
            // Null means no registered source accepts this file.
            FileTransactionSource fileTransactionSource = getFileTransactionSource(file);
            if (fileTransactionSource == null) {
                showMessageDialog(parent,"Het formaat van " + file.getName() + " kon niet worden herkend.\n" +
                    "De mutaties uit dit bestand zijn niet geïmporteerd!", "Foutmelding", ERROR_MESSAGE);
            } else {
                transactionImporter.setTransactionSource(fileTransactionSource);
                // Throwable is caught so that a failure in one file does not abort the loop. The
                // error is logged with the full path and shown with its type and message.
                try {
                    TransactionImporter.ImportResult result = transactionImporter.doImport();
                    for (Map.Entry<Account, Long[]> entry: result.getImportedTransactions().entrySet()) {
                        // Combine results
                        Long[] importedCount = importedCounts.get(entry.getKey());
                        // The first file that touches an account starts at {0, 0}. For example,
                        // file A giving {5, 1} and file B giving {3, 0} sum to {8, 1}.
                        if (importedCount == null) {
                            importedCount = new Long[] {0l, 0l};
                        }
                        importedCount[0] += entry.getValue()[0];
                        importedCount[1] += entry.getValue()[1];
                        importedCounts.put(entry.getKey(), importedCount);
                    }
                    for (Map.Entry<String, Long> entry: result.getNotImportedTransactions().entrySet()) {
                        // Combine results
                        Long notImportedCount = notImportedCounts.get(entry.getKey());
                        // Counts for the same unknown account number are summed across files.
                        notImportedCount = (notImportedCount != null) ? notImportedCount + entry.getValue() : entry.getValue();
                        notImportedCounts.put(entry.getKey(), notImportedCount);
                    }
                    // This is set even when the file yielded zero transactions, so the summary
                    // below still appears and can warn about it.
                    someFilesSuccessfullyImported = true;
                } catch (Throwable e) {
                    log.error("Error while importing transactions from " + file.getAbsolutePath(), e);
                    showMessageDialog(parent, "Er is een fout opgetreden tijdens het importeren van \n" +
                            file.getName() + " (type: " + e.getClass().getSimpleName() + ",\n" +
                            "bericht: " + e.getMessage() + ").\n" +
                            "De mutaties uit dit bestand zijn niet geïmporteerd!", "Foutmelding", ERROR_MESSAGE);
                }
            }
        }

        // Do we need to calculate start balances?
        long totalImportCount = 0;
        // Runs only after every file has been read. It prompts for each account that gained
        // transactions and still has no start balance, and it sums the imported counts without the
        // skipped ones.
        for (Map.Entry<Account, Long[]> entry: importedCounts.entrySet()) {
            final Account account = entry.getKey();
            Long[] transactionsImported = entry.getValue();
            totalImportCount += transactionsImported[0];
            if ((transactionsImported[0] > 0) && (account.getStartBalance() == null)) {
                if (showConfirmDialog(parent, "Voor rekening " + AccountUtils.getTitle(accounts, account, false) + " is het start saldo nog niet ingesteld. Wilt u dit nu doen?\n(Doe het alleen als u alle mutaties tot nu toe heeft geïmporteerd.)", "Start Saldo Berekenen?", YES_NO_OPTION) == YES_OPTION) {
                    doOnEventThread(new Runnable() {
                        @Override
                        public void run() {
                            CalculateStartBalanceDialog dialog = new CalculateStartBalanceDialog(parent, account);
                            dialog.setVisible(true);
                            if (! dialog.isCancelled()) {
                                accountManager.saveAccount(account);
                            }
                        }
                    });
                }
            }
        }

        // Show a summary of the total result
        if (someFilesSuccessfullyImported) {
            // The summary appears only if at least one file was imported without throwing. The
            // severity rises as sections are added: information by default, warning when nothing
            // was imported or unknown accounts were found, and error when the total is zero. For
            // example, total 0 with unknown accounts ends as ERROR_MESSAGE.
            StringBuilder message = new StringBuilder();
            int messageType = INFORMATION_MESSAGE;
            if (totalImportCount > 0) {
                message.append("De volgende hoeveelheden mutaties zijn geïmporteerd:\n\n");
                for (Map.Entry<Account, Long[]> entry: importedCounts.entrySet()) {
                    message.append(AccountUtils.getTitle(accounts, entry.getKey(), false));
                    message.append(": ");
                    message.append(entry.getValue()[0]);
                    if (entry.getValue()[1] > 0) {
                        message.append(" (overgeslagen: ");
                        message.append(entry.getValue()[1]);
                        message.append(')');
                    }
                    message.append('\n');
                }
            } else {
                // When nothing was imported, the per-account list is left out entirely, even
                // though skipped counts may exist.
                messageType = WARNING_MESSAGE;
            }
            if (! notImportedCounts.isEmpty()) {
                // A blank line is inserted only when an earlier section was written.
                if (message.length() > 0) {
                    message.append('\n');
                }
                message.append("De volgende rekeningen werden wel in de bestanden aangetroffen maar bestaan niet binnen Geld:\n\n");
                for (Map.Entry<String, Long> entry: notImportedCounts.entrySet()) {
                    message.append(entry.getKey());
                    message.append(": ");
                    message.append(entry.getValue());
                    message.append('\n');
                }
                messageType = WARNING_MESSAGE;
            }
            if (totalImportCount == 0) {
                if (message.length() > 0) {
                    message.append('\n');
                }
                message.append("Er zijn geen mutaties geïmporteerd!");
                messageType = ERROR_MESSAGE;
            }
            // The anonymous Runnable needs a final copy of the chosen message type.
            final int finalMessageType = messageType;
            doOnEventThread(new Runnable() {
                @Override
                public void run() {
                    JOptionPane.showMessageDialog(parent, message.toString(), "Resultaat", finalMessageType);
                }
            });
        }
    }

    public TransactionImporter getTransactionImporter() {
        return transactionImporter;
    }

    @Autowired
    public void setTransactionImporter(TransactionImporter transactionImporter) {
        this.transactionImporter = transactionImporter;
    }

    public AccountManager getAccountManager() {
        return accountManager;
    }

    @Autowired
    public void setAccountManager(AccountManager accountManager) {
        this.accountManager = accountManager;
    }

    public FileTransactionSourceManager getFileTransactionSourceManager() {
        return fileTransactionSourceManager;
    }

    @Autowired
    public void setFileTransactionSourceManager(FileTransactionSourceManager fileTransactionSourceManager) {
        this.fileTransactionSourceManager = fileTransactionSourceManager;
    }

    /**
     * The first source whose isFileSupported accepts the file wins, in the order the manager
     * returns them. setFile points that source instance at this file before it is handed to the
     * importer.
     */
    private FileTransactionSource getFileTransactionSource(File file) {
        for (FileTransactionSource fileTransactionSource: fileTransactionSourceManager.getAllFileTransactionSources()) {
            if (fileTransactionSource.isFileSupported(file)) {
                fileTransactionSource.setFile(file);
                return fileTransactionSource;
            }
        }
        return null;
    }

    private void showMessageDialog(final Component parent, final String message, final String title, final int messageType) {
        doOnEventThread(new Runnable() {
            @Override
            public void run() {
                JOptionPane.showMessageDialog(parent, message, title, messageType);
            }
        });
    }

    private int showConfirmDialog(final Component parent, final String message, final String title, final int optionType) {
        // A one-element array lets the Runnable pass its answer back. It is read only after
        // doOnEventThread returns, and by then the dialog has completed.
        final int[] rc = new int[1];
        doOnEventThread(new Runnable() {
            @Override
            public void run() {
                rc[0] = JOptionPane.showConfirmDialog(parent, message, title, optionType);
            }
        });
        return rc[0];
    }

    /**
     * On the event dispatch thread the runnable runs directly, because
     * SwingUtilities.invokeAndWait throws an Error when called from that thread. From any other
     * thread the call waits for completion.
     */
    private void doOnEventThread(Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(runnable);
            } catch (InterruptedException e) {
                // Interruption is rethrown as the unchecked GeldException.
                throw new GeldException("Thread interrupted while waiting for task", e);
            } catch (InvocationTargetException e) {
                // The runnable's own Error or RuntimeException is rethrown unwrapped, so callers
                // see the original failure. Checked causes are wrapped in GeldException.
                Throwable cause = e.getTargetException();
                if (cause instanceof Error) {
                    throw (Error) cause;
                } else if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                } else {
                    throw new GeldException("Checked exception thrown while waiting for task", cause);
                }
            }
        }
    }

    private TransactionImporter transactionImporter;
    private AccountManager accountManager;
    private FileTransactionSourceManager fileTransactionSourceManager;

    private static final Logger log = Logger.getLogger(TransactionImportHelper.class);
}
