/*
 * Drives the import dialog from the accounts panel, first with bank files typed into its file
 * field and then with an HTML table put on the system clipboard. It checks the imported
 * transactions in memory, in the store and in an open tab. startGeld makes two accounts and a post
 * whose single text rule "huur" should catch the rent rows from both bank files. Message dialogs
 * are answered by title through GeldTestSupport.answer in the order the import shows them, so the
 * order of the answer calls matters. Helpers open the dialog, fill it on the event thread and
 * press its buttons.
 */
package org.renratia.geld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.io.StringReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.renratia.geld.domain.Account;
import org.renratia.geld.domain.PatternRule;
import org.renratia.geld.domain.Post;
import org.renratia.geld.util.PostUtil;

/**
 * Importing bank files and clipboard contents through the import dialog.
 */
public class ImportTest {
    @BeforeClass
    public static void startGeld() throws Exception {
        app = GeldTestSupport.start();
        postbank = account("Postbank", "1234567", new BigDecimal("100.00"));
        // The second account has no start balance, and its number is written with dots.
        abnAmro = account("ABN AMRO", "12.34.56.789", null);
        post = new Post();
        post.setName("Huur");
        final PatternRule rule = new PatternRule();
        rule.setPattern("huur");
        post.getRules().add(rule);
        app.getPostManager().savePost(post);
        app.getPosts().add(post);
        // Collected over the accounts as they stand, which hold no transactions yet. The test then
        // expects the import itself to add the matching rows to the post.
        PostUtil.collectStatistics(app.getAccounts(), post);
    }

    @Test
    public void twoBankFilesImportTogetherAndOnlyOnce() throws Exception {
        // Three rows: two for account 1234567, which is postbank, and one for 9999999, which
        // matches no account and is reported under that number. The "Af" rent row must become a
        // negative amount.
        final File csv = write("postbank.csv",
            "\"Datum\",\"Naam / Omschrijving\",\"Rekening\",\"Tegenrekening\",\"Code\",\"Af Bij\",\"Bedrag (EUR)\",\"MutatieSoort\",\"Mededelingen\"\r\n"
            + "\"20260106\",\"Jansen\",\"1234567\",\"7654321\",\"GT\",\"Af\",\"650,00\",\"Internetbankieren\",\"Huur januari\"\r\n"
            + "\"20260105\",\"Werkgever\",\"1234567\",\"1111111\",\"OV\",\"Bij\",\"2500,00\",\"Overschrijving\",\"Salaris\"\r\n"
            + "\"20260105\",\"Onbekend\",\"9999999\",\"1111111\",\"OV\",\"Bij\",\"5,00\",\"Overschrijving\",\"Iets\"\r\n");
        final File tab = write("abnamro.TAB",
            "123456789\tEUR\t20260107\t1000,00\t987,50\t20260107\t-12,50\tGIRO  7654321 JANSEN             BETALING HUUR\r\n");
        // A file that no bank format reads. It must produce an error naming it without stopping
        // the other two files.
        final File unknown = write("notities.txt", "Dit is geen bankbestand\n");
        // Opening the account first gives a transactions tab whose table must refresh after the
        // import.
        GeldTestSupport.view().openAccount(postbank);
        final TransactionsPanel openTab = (TransactionsPanel) GeldTestSupport.view().getTabbedPane().getSelectedComponent();

        importFiles(csv, tab, unknown);
        // Dialogs are answered in this order: the error about the unreadable file, then the start
        // balance question, which is declined, then the summary.
        assertTrue(GeldTestSupport.answer("Foutmelding", JOptionPane.OK_OPTION).contains("notities.txt"));
        GeldTestSupport.answer("Start Saldo Berekenen?", JOptionPane.NO_OPTION);
        final String summary = GeldTestSupport.answer("Resultaat", JOptionPane.OK_OPTION);
        assertTrue(summary, summary.contains("Postbank: 2"));
        assertTrue(summary, summary.contains("ABN AMRO: 1"));
        assertTrue(summary, summary.contains("9999999: 1"));
        assertEquals(2, postbank.getTransactions().size());
        // Index 1 is the rent row, because the salary row with the earlier date is index 0, so the
        // list is expected in date order. "Af" with 650,00 becomes -650, and compareTo ignores the
        // scale.
        assertEquals(0, new BigDecimal("-650").compareTo(postbank.getTransactions().get(1).getAmount()));
        assertEquals("7654321", abnAmro.getTransactions().get(0).getAccountNumber());
        assertEquals("BETALING HUUR", abnAmro.getTransactions().get(0).getDescription());
        // The rule "huur" is expected to match both "Huur januari" and "BETALING HUUR", one row
        // from each file.
        assertEquals(2, post.getTransactions().size());
        assertEquals(2, GeldTestSupport.stored(GeldTestSupport.storedAccounts(), postbank).getTransactions().size());
        assertEquals(2, (int) GeldTestSupport.edt(new Callable<Integer>() {
            public Integer call() {
                return GeldTestSupport.find(openTab, JTable.class, "jTable1").getRowCount();
            }
        }));

        // Importing the same two files again must add nothing, in memory or in the store. With no
        // unreadable file and nothing new, only the summary dialog is expected.
        importFiles(csv, tab);
        final String again = GeldTestSupport.answer("Resultaat", JOptionPane.OK_OPTION);
        assertTrue(again, again.contains("Er zijn geen mutaties geïmporteerd!"));
        assertEquals(2, GeldTestSupport.stored(GeldTestSupport.storedAccounts(), postbank).getTransactions().size());
        assertEquals(1, abnAmro.getTransactions().size());
    }

    @Test
    public void anHtmlTableOnTheClipboardIsReviewedAndImported() throws Exception {
        final Account account = account("Triodos", "98.76.54.321", new BigDecimal("0.00"));
        // First a clipboard with no readable flavor: the import must end without an error dialog
        // and add nothing.
        putHtmlOnClipboard(null);
        importClipboard(account);
        GeldTestSupport.edt(new Runnable() {
            public void run() {
                // The click has run, so the import has started
            }
        });
        // Waits until the application's task service lists no task, so the checks below see the
        // finished import.
        GeldTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return app.getContext().getTaskService().getTasks().isEmpty();
            }
        });
        assertFalse("error shown", GeldTestSupport.edt(new Callable<Boolean>() {
            public Boolean call() {
                for (Window window: Window.getWindows()) {
                    if (window.isShowing() && (window instanceof JDialog) && "Foutmelding".equals(((JDialog) window).getTitle())) {
                        return true;
                    }
                }
                return false;
            }
        }));
        assertTrue(account.getTransactions().isEmpty());

        // A header row and three data rows with five, four and five cells. The last row writes its
        // date year first and puts a number before the name. The review is expected to show all
        // three rows.
        putHtmlOnClipboard("<table><tr><td>Datum</td><td>Naam</td><td>Af/Bij</td><td>Bedrag</td></tr>"
            + "<tr><td>08-01-26</td><td>Jansen</td><td>Huur februari</td><td>Af</td><td>650,00</td></tr>"
            + "<tr><td>09-01-26</td><td>Bakker</td><td>Af</td><td>3,50</td></tr>"
            + "<tr><td>2026-01-10</td><td>123456789</td><td>Werkgever</td><td>Bij</td><td>2.500,00</td></tr></table>");

        importClipboard(account);
        JDialog review = GeldTestSupport.dialog("Mutaties van het klembord");
        // Cancelling the review must import nothing.
        GeldTestSupport.click(review, "Annuleren");
        GeldTestSupport.waitClosed(review);
        assertTrue(account.getTransactions().isEmpty());

        importClipboard(account);
        review = GeldTestSupport.dialog("Mutaties van het klembord");
        final JTable table = GeldTestSupport.find(review, JTable.class, "jTable1");
        assertEquals(3, (int) GeldTestSupport.edt(new Callable<Integer>() {
            public Integer call() {
                return table.getRowCount();
            }
        }));
        // Row 1 is the second row. Once it is deleted and confirmed, row 1 becomes the former
        // third row, which is then edited.
        selectRow(table, 1);
        GeldTestSupport.click(review, "Wissen");
        GeldTestSupport.answer("Bevestig Wissen", JOptionPane.YES_OPTION);
        selectRow(table, 1);
        GeldTestSupport.click(review, "Wijzigen...");
        final JDialog edit = GeldTestSupport.dialog("Mutatie");
        GeldTestSupport.type(edit, "nameField", "Mijn werkgever");
        GeldTestSupport.click(edit, "OK");
        GeldTestSupport.waitClosed(edit);
        GeldTestSupport.click(review, "Importeren");
        GeldTestSupport.answer("Mutaties Geïmporteerd", JOptionPane.OK_OPTION);

        // Two rows are stored: the rent row at index 0 as -650, and the edited row with its new
        // name, the number 123456789 from its cells, and its year-first date read as the same day
        // as the dd-MM-yyyy form.
        final Account stored = GeldTestSupport.stored(GeldTestSupport.storedAccounts(), account);
        assertEquals(2, stored.getTransactions().size());
        assertEquals(0, new BigDecimal("-650").compareTo(stored.getTransactions().get(0).getAmount()));
        assertEquals("Mijn werkgever", stored.getTransactions().get(1).getName());
        assertEquals("123456789", stored.getTransactions().get(1).getAccountNumber());
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").parse("10-01-2026"), stored.getTransactions().get(1).getDate());
    }

    /**
     * Every absolute path goes into filesField followed by File.pathSeparator, including the last
     * one. Importeren is then pressed without waiting, so callers answer the dialogs that follow.
     */
    private static void importFiles(File... files) throws Exception {
        final JDialog dialog = openImportDialog();
        final StringBuilder names = new StringBuilder();
        for (File file: files) {
            names.append(file.getAbsolutePath()).append(File.pathSeparator);
        }
        GeldTestSupport.type(dialog, "filesField", names.toString());
        GeldTestSupport.click(dialog, "Importeren");
    }

    /**
     * The clipboard source and the target account are set on the event thread before Importeren is
     * pressed.
     */
    private static void importClipboard(final Account account) throws Exception {
        final JDialog dialog = openImportDialog();
        GeldTestSupport.edt(new Runnable() {
            public void run() {
                GeldTestSupport.find(dialog, JRadioButton.class, "clipboardButton").setSelected(true);
                GeldTestSupport.find(dialog, JComboBox.class, "accountComboBox").setSelectedItem(account);
            }
        });
        GeldTestSupport.click(dialog, "Importeren");
    }

    /**
     * importTransactions is handed to later rather than edt, the pattern this code uses where the
     * call opens a dialog the test must then find. The dialog is looked up by its title.
     */
    private static JDialog openImportDialog() throws Exception {
        final AccountsPanel panel = (AccountsPanel) GeldTestSupport.view().getTabbedPane().getComponentAt(0);
        GeldTestSupport.later(new Runnable() {
            public void run() {
                panel.importTransactions();
            }
        });
        return GeldTestSupport.dialog("Mutaties Importeren");
    }

    /**
     * Puts the HTML on the clipboard, or nothing that Geld can read when it is null.
     */
    private static void putHtmlOnClipboard(final String html) throws Exception {
        // The flavor names an HTML document delivered as a Reader, and the transferable offers it
        // only when html is not null.
        final DataFlavor htmlFlavor = new DataFlavor("text/html; document=all; class=java.io.Reader");
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return (html == null) ? new DataFlavor[0] : new DataFlavor[] {htmlFlavor};
            }

            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return (html != null) && htmlFlavor.equals(flavor);
            }

            public Object getTransferData(DataFlavor flavor) {
                // A new StringReader is made on each call, so every read starts at the beginning
                // of the HTML.
                return new StringReader(html);
            }
        }, null);
    }

    private static void selectRow(final JTable table, final int row) throws Exception {
        GeldTestSupport.edt(new Runnable() {
            public void run() {
                table.getSelectionModel().setSelectionInterval(row, row);
            }
        });
    }

    private static Account account(String bankName, String number, BigDecimal startBalance) throws Exception {
        final Account account = new Account();
        account.setBankName(bankName);
        account.setNumber(number);
        account.setStartBalance(startBalance);
        // Stored with no transactions; imports fill it later.
        GeldTestSupport.addAccount(account);
        return account;
    }

    private static File write(String name, String contents) throws Exception {
        final File file = new File(GeldTestSupport.home(), name);
        // Writing a one-element list puts the contents in the test home folder, followed by one
        // line separator, encoded as US-ASCII.
        Files.write(file.toPath(), Arrays.asList(contents), StandardCharsets.US_ASCII);
        return file;
    }

    private static GeldApp app;
    private static Account postbank, abnAmro;
    private static Post post;
}
