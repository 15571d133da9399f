/*
 * Reads transactions from the system clipboard for the one account that setAccount must supply
 * before getTransactions is called. getTransactions prefers an HTML flavour and streams it through
 * a TagSoup SAX parser, whose handler turns each table row into a Transaction by sorting every
 * cell's text into counter account, date, amount, debit/credit marker, name or description. Plain
 * string content is handed to parsePlainText instead. A non-empty list is shown in a modal
 * ClipboardImporterResultsDialog on the event dispatch thread, which works on that same list, and
 * the list is then returned under the account's number, emptied if the dialog was cancelled.
 */
package org.renratia.geld.imp.impl;

import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.ccil.cowan.tagsoup.Parser;
import org.renratia.geld.domain.Account;
import org.renratia.geld.domain.Transaction;
import org.renratia.geld.exception.GeldException;
import org.renratia.geld.imp.TransactionSource;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * Imports transactions from the clipboard, from an HTML table, which itself has
 * been copied from Internet bank websites.
 */
public class ClipboardImporter implements TransactionSource {
    @Override
    public String getDescription() {
        return "Klembord";
    }

    @Override
    public Map<String, List<Transaction>> getTransactions(final Frame parent) {
        final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        final List<Transaction> transactions;
        try {
            // Naming Reader as the representation class makes getData return a Reader. Java names
            // the part of the document that an HTML flavour holds, so the whole one is asked for. A
            // ClassNotFoundException could only come from this fixed class name, so it is treated
            // as impossible.
            final DataFlavor htmlFlavor = new DataFlavor("text/html; document=all; class=java.io.Reader");
            // HTML is tried before plain text because only the HTML keeps the row and cell
            // structure the parser depends on.
            if (clipboard.isDataFlavorAvailable(htmlFlavor)) {
                final Reader in = (Reader) clipboard.getData(htmlFlavor);
                transactions = parseHtml(in);
            } else if (clipboard.isDataFlavorAvailable(DataFlavor.stringFlavor)) {
                final String text = (String) clipboard.getData(DataFlavor.stringFlavor);
                transactions = parsePlainText(text);
            } else {
                // Nothing recognised in the clipboard, which ends as an empty import
                transactions = Collections.emptyList();
            }
        } catch (ClassNotFoundException e) {
            throw new InternalError();
        } catch (UnsupportedFlavorException e) {
            // getData is only called after isDataFlavorAvailable reported the flavour, so an
            // unsupported flavour is treated as impossible as well.
            throw new InternalError();
        } catch (IOException e) {
            throw new GeldException("I/O error while retrieving clipboard contents", e);
        }
        // The dialog only appears when something was parsed; an empty list skips it and still
        // produces a map entry for the account.
        if (! transactions.isEmpty()) {
            // Swing components must be created and shown on the event dispatch thread. When
            // already there, the modal setVisible blocks until the dialog closes; otherwise
            // invokeAndWait blocks this thread for the same span. Either way the list is final
            // before the map is built.
            if (SwingUtilities.isEventDispatchThread()) {
                // The dialog gets the very list parseHtml returned, so rows it deletes are gone
                // from what this method returns.
                final ClipboardImporterResultsDialog dialog = new ClipboardImporterResultsDialog(parent, true, transactions, account.getCurrency());
                dialog.setVisible(true);
                if (dialog.isCancelled()) {
                    // Cancelling empties the list rather than dropping it, so the caller still
                    // gets the account key with no transactions; clear works because parseHtml
                    // builds a mutable ArrayList.
                    transactions.clear();
                }
            } else {
                try {
                    SwingUtilities.invokeAndWait(new Runnable() {
                        @Override
                        public void run() {
                            final ClipboardImporterResultsDialog dialog = new ClipboardImporterResultsDialog(parent, true, transactions, account.getCurrency());
                            dialog.setVisible(true);
                            if (dialog.isCancelled()) {
                                transactions.clear();
                            }
                        }
                    });
                } catch (InterruptedException e) {
                    throw new GeldException("Thread interrupted while waiting for dialog", e);
                } catch (InvocationTargetException e) {
                    // Errors and unchecked exceptions from the dialog are rethrown unchanged; any
                    // other cause is wrapped in a GeldException.
                    final Throwable cause = e.getTargetException();
                    if (cause instanceof Error) {
                        throw (Error) cause;
                    } else if (cause instanceof RuntimeException) {
                        throw (RuntimeException) cause;
                    } else {
                        throw new GeldException("Checked exception thrown while waiting for dialog", cause);
                    }
                }
            }
        }
        // Every transaction is filed under the one account set through setAccount, by its number
        // without dots, as TransactionImporter looks accounts up.
        final Map<String, List<Transaction>> result = new HashMap<String, List<Transaction>>();
        result.put(account.getNumber().replace(".", ""), transactions);
        return result;
    }

    @Override
    public boolean isReverseOrder() {
        return false;
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    @Override
    public String toString() {
        return "Clipboard";
    }

    // Private methods

    private List<Transaction> parseHtml(Reader in) {
        // Every cell's text is tried against these formats in this order, and the first that
        // parses wins. For example, "8-1-26" also fits yy-M-d, but d-M-yy comes first, so it is
        // read day first. MMM month names follow the default locale.
        final List<DateFormat> dateFormats = new ArrayList<DateFormat>();
        dateFormats.add(new SimpleDateFormat("d-M-yy"));
        dateFormats.add(new SimpleDateFormat("d-MMM-yy"));
        dateFormats.add(new SimpleDateFormat("d MMM yy"));
        dateFormats.add(new SimpleDateFormat("yy-M-d"));
        dateFormats.add(new SimpleDateFormat("yy/M/d"));
        // Strict, so a year-first date such as "2026-01-08" fails the day-first formats instead
        // of being read as day 2026.
        for (DateFormat dateFormat: dateFormats) {
            dateFormat.setLenient(false);
        }
        final List<Transaction> transactions = new ArrayList<Transaction>();
        // TagSoup turns the clipboard HTML, which need not be well-formed, into SAX element and
        // text events for the anonymous handler below.
        final Parser parser = new Parser();
        parser.setContentHandler(new ContentHandler() {
            @Override
            public void setDocumentLocator(Locator locator) {
                // Do nothing
            }

            @Override
            public void startDocument() throws SAXException {
                // Do nothing
            }

            @Override
            public void endDocument() throws SAXException {
                // Do nothing
            }

            @Override
            public void startPrefixMapping(String prefix, String uri) throws SAXException {
                // Do nothing
            }

            @Override
            public void endPrefixMapping(String prefix) throws SAXException {
                // Do nothing
            }

            @Override
            public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
                // Each row start replaces the transaction object and resets the debit flag, so
                // nothing carries over from one row to the next.
                if (localName.equalsIgnoreCase("tr")) {
                    currentTransaction = new Transaction();
                    currentTransaction.setAccount(account);
                    negative = false;
                } else if (localName.equalsIgnoreCase("td")) {
                    inCell = true;
                }
            }

            @Override
            public void endElement(String uri, String localName, String qName) throws SAXException {
                if (localName.equalsIgnoreCase("tr")) {
                    // Rows without an amount or a date, such as a header row of column titles, are
                    // dropped. The sign is applied only here, after all cells are read, so an Af
                    // cell works whether it comes before or after the amount.
                    if ((currentTransaction != null) && (currentTransaction.getAmount() != null) && (currentTransaction.getDate() != null)) {
                        if (negative) {
                            currentTransaction.setAmount(currentTransaction.getAmount().negate());
                        }
                        transactions.add(currentTransaction);
                    }
                } else if (localName.equalsIgnoreCase("td")) {
                    inCell = false;
                }
            }

            @Override
            public void characters(char[] ch, int start, int length) throws SAXException {
                // Text outside td cells, such as th headers or whitespace between tags, is
                // ignored.
                if (inCell) {
                    // Non-breaking spaces become ordinary spaces, so trim removes them and the
                    // European amount fallback below can strip them.
                    String text = String.valueOf(ch, start, length).replace('\u00A0', ' ').trim();
                    if (text.isEmpty()) {
                        return;
                    }
                    // Is it the (other) account number?
                    try {
                        // Any positive integer is checked first and taken as the counter account.
                        // Long.toString drops leading zeros, so "0123456" is stored as "123456".
                        // Zero, negatives and values too large for a long fall through to the date
                        // and amount checks.
                        final long counterAccountNumber = Long.parseLong(text);
                        if (counterAccountNumber > 0) {
                            currentTransaction.setAccountNumber(Long.toString(counterAccountNumber));
                            return;
                        }
                    } catch (NumberFormatException e) {
                        // Ignore
                    }
                    // Is it the date?
                    for (DateFormat dateFormat: dateFormats) {
                        try {
                            final Date date = dateFormat.parse(text);
                            currentTransaction.setDate(date);
                            return;
                        } catch (ParseException e) {
                            // This one didn't work. Try the next one
                        }
                    }
                    // Is it the amount?
                    try {
                        // Text already in BigDecimal syntax becomes an amount rounded to cents, so
                        // "12.5" gives 12.50 and "3.456" gives 3.46.
                        BigDecimal amount = new BigDecimal(text);
                        amount = amount.setScale(2, RoundingMode.HALF_UP);
                        currentTransaction.setAmount(amount);
                        return;
                    } catch (NumberFormatException e) {
                        // Ignore
                    }
                    // Otherwise the text is read as a European amount: spaces and dot thousand
                    // separators are removed and the decimal comma becomes a point. So "1.234,56"
                    // becomes 1234.56, and "- 7,005" becomes -7.005, rounded HALF_UP to -7.01.
                    String amountStr = text.replace(" ", "").replace(".", "").replace(",", ".");
                    try {
                        BigDecimal amount = new BigDecimal(amountStr);
                        amount = amount.setScale(2, RoundingMode.HALF_UP);
                        currentTransaction.setAmount(amount);
                        return;
                    } catch (NumberFormatException e) {
                        // Ignore
                    }
                    // Is it the credit/debit (Dutch)?
                    if (text.equalsIgnoreCase("Af")) {
                        negative = true;
                        return;
                    } else if (text.equalsIgnoreCase("Bij")) {
                        negative = false;
                        return;
                    }
                    // It can only be the name or the description
                    if (currentTransaction.getName() == null) {
                        currentTransaction.setName(text);
                    } else {
                        String description = currentTransaction.getDescription();
                        if (description == null) {
                            description = text;
                        } else {
                            description = description + "\n" + text;
                        }
                        currentTransaction.setDescription(description);
                    }
                }
            }

            @Override
            public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
                // Do nothing
            }

            @Override
            public void processingInstruction(String target, String data) throws SAXException {
                // Do nothing
            }

            @Override
            public void skippedEntity(String name) throws SAXException {
                // Do nothing
            }

            // inCell is true between a td start and its end; negative holds the row's latest
            // Af/Bij marker until the row ends.
            private boolean inCell, negative;
            // Starts non-null so text in a cell before the first tr has an object to land in; it
            // is replaced at the first row start.
            private Transaction currentTransaction = new Transaction();
        });
        try {
            // The handler runs during this call, so transactions is fully filled when parse
            // returns. I/O and SAX failures are rethrown as GeldExceptions.
            parser.parse(new InputSource(in));
        } catch (IOException e) {
            throw new GeldException("I/O error while parsing contents of clipboard", e);
        } catch (SAXException e) {
            throw new GeldException("SAX error while parsing contents of clipboard", e);
        }
        return transactions;
    }

    private List<Transaction> parsePlainText(String text) {
        // Not implemented yet
        return Collections.emptyList();
    }

    /**
     * Must be set before getTransactions: it is copied into each row, supplies the dialog's
     * currency and gives the map key.
     */
    private Account account;
}
