/*
 * Imports transactions from tab-separated text files in which each record holds the own account
 * number, book date, amount and a fixed-width description. isFileSupported probes only the first
 * record of a given file, while getTransactions reads every record from the file previously passed
 * to setFile. Each description is cut into 33-character slots: the first yields the counterparty
 * name, from which getCounterAccount peels off a counter account number, and the rest become
 * newline-separated lines via parseLines. Transactions come back grouped per own account number,
 * in file order.
 */
package org.renratia.geld.imp.impl;

import com.csvreader.CsvReader;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.renratia.geld.domain.Transaction;
import org.renratia.geld.exception.GeldException;
import org.renratia.geld.imp.FileTransactionSource;

public class ABNAMROTXTImporter extends FileTransactionSource {
    @Override
    public String[] getExtensions() {
        // Upper-case and without the dot, whereas accept matches ".tab" in any case.
        return new String[] {"TAB"};
    }

    @Override
    public boolean isFileSupported(File file) {
        // Opens the argument rather than the stored file, so probing a candidate never changes
        // what getTransactions will read.
        final InputStream in;
        try {
            in = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            throw new IllegalArgumentException("File " + file
                + " does not exist");
        }
        try {
            final CsvReader csvReader = new CsvReader(new BufferedReader(
                new InputStreamReader(in, "US-ASCII")), '\t');
            // Same reader setup as getTransactions, so a file that passes this probe is read the
            // same way.
            csvReader.setTrimWhitespace(false);
            boolean valid;
            // Only the first record is checked; an empty file counts as unsupported, and an
            // unparseable date or amount there yields false instead of an exception.
            if (csvReader.readRecord()) {
                try {
                    // The description is read untrimmed, so it only has to be present, while the
                    // own account must be non-blank.
                    valid = (getBigDecimal(csvReader, COL_AMOUNT) != null)
                        && (getDate(csvReader, COL_BOOK_DATE) != null)
                        && (getString(csvReader, COL_DESCRIPTION, false) != null)
                        && (getString(csvReader, COL_MY_ACCOUNT, true) != null);
                } catch (ParseException e) {
                    valid = false;
                } catch (NumberFormatException e) {
                    valid = false;
                }
            } else {
                valid = false;
            }
            csvReader.close();
            return valid;
        } catch (UnsupportedEncodingException e) {
            // US-ASCII is a charset every Java platform must support, so this branch only signals
            // a broken runtime.
            throw new InternalError(
                "Java VM does not support US-ASCII character encoding");
        } catch (IOException e) {
            throw new GeldException("I/O error reading file " + file, e);
        } finally {
            try {
                // Runs on every exit, after csvReader.close() too, so the stream is closed even
                // when reading throws.
                in.close();
            } catch (IOException e) {
                throw new GeldException("I/O error closing file " + file, e);
            }
        }
    }

    @Override
    public Map<String, List<Transaction>> getTransactions(Frame parent) {
        final InputStream in;
        try {
            in = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            throw new IllegalArgumentException("File " + file
                + " does not exist");
        }
        try {
            final CsvReader csvReader = new CsvReader(new BufferedReader(
                new InputStreamReader(in, "US-ASCII")), '\t');
            // Trimming stays off because the description is fixed-width and its character
            // positions drive the slicing below.
            csvReader.setTrimWhitespace(false);
            final Map<String, List<Transaction>> transactions = new HashMap<String, List<Transaction>>();
            for (boolean dataAvailable = csvReader.readRecord(); dataAvailable;
                dataAvailable = csvReader.readRecord()) {
                Transaction transaction = new Transaction();
                transaction.setAmount(getBigDecimal(csvReader, COL_AMOUNT));
                transaction.setDate(getDate(csvReader, COL_BOOK_DATE));
                String description = getString(csvReader, COL_DESCRIPTION,
                    false);
                // Example for a 70-character description: characters 0-31 become the name,
                // character 32 is a separator and is dropped, and 33-69 remain as description; 33
                // characters or fewer leave no description.
                String name = description.substring(0, Math.min(32,
                    description.length())).trim();
                description = (description.length() > 33)
                    ? description.substring(33) : null;
                final String[] counterAccountAndName = getCounterAccount(name);
                transaction.setAccountNumber(counterAccountAndName[0]);
                // When the first slot held only an account number or nothing usable, the next
                // 32-character slot is promoted to the name in the same way.
                if (counterAccountAndName[1] != null) {
                    name = counterAccountAndName[1];
                } else if (description != null) {
                    name = description.substring(0, Math.min(32,
                        description.length())).trim();
                    description = (description.length() > 33)
                        ? description.substring(33) : null;
                } else {
                    name = null;
                }
                transaction.setName(name);
                transaction.setDescription(parseLines(description));
                final String myAccountNo = getString(csvReader, COL_MY_ACCOUNT,
                    true);
                // Records with a blank own-account column are grouped under a null key, which
                // HashMap permits.
                List<Transaction> list = transactions.get(myAccountNo);
                if (list == null) {
                    list = new ArrayList<Transaction>();
                    transactions.put(myAccountNo, list);
                }
                list.add(transaction);
            }
            csvReader.close();
            return transactions;
        } catch (UnsupportedEncodingException e) {
            throw new InternalError(
                "Java VM does not support US-ASCII character encoding");
        } catch (IOException e) {
            throw new GeldException("I/O error reading file " + file, e);
        } catch (ParseException e) {
            // getDate is the only source of ParseException in the loop, so this covers unparseable
            // book dates.
            throw new GeldException(
                "Illegal amount or date encountered reading file " + file, e);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                throw new GeldException("I/O error closing file " + file, e);
            }
        }
    }

    @Override
    public boolean isReverseOrder() {
        return false;
    }
    
    public File getFile() {
        return file;
    }
    
    @Override
    public void setFile(File file) {
        this.file = file;
    }

    @Override
    public boolean accept(File f) {
        // Directories are accepted so a file chooser using this filter can still navigate into
        // them.
        return f.isDirectory()
            || f.getName().toLowerCase().endsWith(".tab");
    }

    @Override
    public String getDescription() {
        return "ABN AMRO TXT Bestanden (*.tab)";
    }

    @Override
    public String toString() {
        return "ABN AMRO TXT";
    }

    /**
     * Gets a particular column as a string. If the <code>trim</code> parameter
     * is <code>true</code> the string will be trimmed; if the result is empty
     * <code>null</code> would be returned instead. Otherwise the returned
     * string would never be <code>null</code>, only (potentially) be empty.
     *
     * @return the string contained in the specified column, trimmed and
     * <code>null</code>-fied if required.
     */
    private String getString(CsvReader csvReader, int column, boolean trim)
            throws IOException {
        final String str = csvReader.get(column);
        if (trim) {
            // Example: "  123 " gives "123" and "   " gives null.
            return ((str != null) && (str.trim().length() > 0))
                ? str.trim() : null;
        } else {
            return str;
        }
    }

    private Date getDate(CsvReader csvReader, int column) throws IOException,
            ParseException {
        final String str = csvReader.get(column);
        // Blank cells give null; non-blank text must match DATE_FORMAT or ParseException
        // propagates.
        return ((str != null) && (str.trim().length() > 0))
            ? DATE_FORMAT.parse(str.trim()) : null;
    }

    private BigDecimal getBigDecimal(CsvReader csvReader, int column)
            throws IOException {
        final String str = csvReader.get(column);
        // A decimal comma becomes a point, so "-12,50" parses as -12.50; non-numeric text throws
        // NumberFormatException.
        return ((str != null) && (str.trim().length() > 0))
            ? new BigDecimal(str.trim().replace(',', '.')) : null;
    }

    /**
     * Returns the first index at or after index holding a non-whitespace character, or -1 when
     * only whitespace or nothing follows.
     */
    private int findNextNonWhitespaceCharacter(String str, int index) {
        while ((index < str.length())
            && Character.isWhitespace(str.charAt(index))) {
            index++;
        }
        if (index == str.length()) {
            return -1;
        }
        return index;
    }

    private String parseLines(String string) {
        // Blank or missing input yields null, so a transaction without extra text gets no
        // description.
        if ((string == null) || (string.trim().length() == 0)) {
            return null;
        }
        // Each line is 32 characters plus a separator, and the last line has no separator and
        // may be shorter; trailing blanks are not counted. A 65-character string gives
        // (65 + 32) / 33 = 2 lines: chars 0-31 and 33-64; a 46-character one gives chars 0-31 and
        // 33-45.
        final int noOfLines = (string.replaceAll("\\s+$", "").length() + 32) / 33;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < noOfLines; i++) {
            if (i > 0) {
                sb.append('\n');
            }
            // Math.min caps the shorter last line at the string's end; trimming each slot removes
            // the fixed-width padding.
            sb.append(string.substring(i * 33, Math.min((i * 33) + 32, string.length())).trim());
        }
        return sb.toString();
    }

    /**
     * Returns a two-element array: the counter account number or null, then the remaining name or
     * null.
     */
    private String[] getCounterAccount(String name) {
        if (name.startsWith("GIRO ")) {
            // Example: "GIRO 1234567 SHOP" gives {"1234567", "SHOP"}; "GIRO 1234567" gives
            // {"1234567", null}, so the caller takes the name from the description.
            final int startOfAccountNumber = findNextNonWhitespaceCharacter(
                name, 5);
            final int endOfAccountNumber = name.indexOf(' ', startOfAccountNumber);
            final String accountNumber;
            if (endOfAccountNumber == -1) {
                accountNumber = name.substring(startOfAccountNumber);
                name = null;
            } else {
                accountNumber = name.substring(startOfAccountNumber, endOfAccountNumber);
                name = name.substring(name.indexOf(' ', startOfAccountNumber)).trim();
            }
            return new String[] {accountNumber, name};
        } else {
            String firstToken;
            String rest;
            final int endOfFirstToken = name.indexOf(' ');
            if (endOfFirstToken == -1) {
                firstToken = name;
                rest = null;
            } else {
                firstToken = name.substring(0, endOfFirstToken);
                rest = name.substring(endOfFirstToken).trim();
            }
            firstToken = firstToken.replace(".", "");
            long accountNumber = 0;
            boolean accountNumberValid = false;
            try {
                accountNumber = Long.valueOf(firstToken);
                // Only 8- or 9-digit values count once leading zeros are dropped; Long.toString
                // below also drops leading zeros from the returned text.
                accountNumberValid = (accountNumber >= 10000000)
                    && (accountNumber <= 999999999);
            } catch (NumberFormatException e) {
                // Not an account number
            }
            if (accountNumberValid) {
                return new String[] {Long.toString(accountNumber), rest};
            } else {
                // Not an account number: the whole name is kept and no counter account is set.
                return new String[] {null, name};
            }
        }
    }

    /**
     * Book dates are eight digits: year, month, day.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd",
        new Locale("nl", "NL"));
    /**
     * Zero-based column positions within each tab-separated record.
     */
    private static final int COL_MY_ACCOUNT = 0;
    private static final int COL_AMOUNT = 6;
    private static final int COL_BOOK_DATE = 2;
    private static final int COL_DESCRIPTION = 7;

    private File file;
}
