/*
 * Builds a Swing panel that shows a fixed list of posts as an expandable tree table, with a
 * per-currency totals footer below it. The constructor first scans the top-level posts to decide
 * whether balance columns apply. It then sums each currency's start and end balances, money
 * received and money paid into a map of four-slot total arrays through calculatePostStatistics,
 * and subtracts the intra-account amounts from the EUR totals. It then wires a read-only tree
 * model, a header, and a footer table that shares the tree table's column model, so removed
 * columns and computed widths line up. Column widths are recomputed from rendered cell sizes at
 * build time and again after each expand or collapse.
 */
package org.renratia.geld;

import com.sun.swing.treetable.JTreeTable;
import com.sun.swing.treetable.TreeTableModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import org.renratia.geld.domain.Currency;
import org.renratia.geld.domain.Post;
import org.renratia.geld.util.FormatUtils;

/**
 * Laid out as a BorderLayout with the header panel north, the tree table in the centre and the
 * totals footer south.
 */
public class ExpandablePostsTable extends JPanel {

    /**
     * intraAccountReceived and intraAccountPayed must be non-null whenever any top-level post is
     * in EUR and that currency has a received or paid total, because they are passed straight to
     * BigDecimal.subtract.
     */
    public ExpandablePostsTable(final List<Post> posts, final Date startDate, final String startDateText, final Date endDate, final String endDateText, BigDecimal intraAccountReceived, BigDecimal intraAccountPayed) {
        super(new BorderLayout());

        // Check whether we have only balanceless posts
        boolean includeBalance = false;
        // Only top-level posts are checked, so one of them with a known start balance turns the
        // balance columns on for the whole table.
        for (Post post: posts) {
            if (post.getStartBalance() != null) {
                includeBalance = true;
                break;
            }
        }
        
        // Calculate the totals
        final Map<Currency, TotalAndReliability[]> totals = new HashMap<>();
        // Only top-level posts are accumulated; children are shown in the tree but never added to
        // the footer totals.
        for (Post post: posts) {
            calculatePostStatistics(post, totals, startDate, endDate, includeBalance);
        }
        // Slots 2 and 3 hold the received and paid sums; only EUR has the intra-account amounts
        // removed, e.g. received 150.00 minus 30.00 becomes 120.00.
        for (Map.Entry<Currency, TotalAndReliability[]> entry: totals.entrySet()) {
            if (entry.getKey() == Currency.EUR) {
                TotalAndReliability[] myTotals = entry.getValue();
                // A null total means no post in EUR reported an amount, and it stays null rather
                // than becoming a negative figure.
                if (myTotals[2].total != null) {
                    myTotals[2].total = myTotals[2].total.subtract(intraAccountReceived);
                }
                if (myTotals[3].total != null) {
                    myTotals[3].total = myTotals[3].total.subtract(intraAccountPayed);
                }
            }
        }
        
        // Create the tree table
        final TreeTableModel treeTableModel = new TreeTableModel() {
            // Read-only model over the posts: a private sentinel object is the hidden root, its
            // children are the top-level posts, and every deeper node is a Post whose children
            // come from getChildren.
            @Override
            public int getColumnCount() {
                return COLUMN_NAMES.length;
            }

            @Override
            public String getColumnName(int column) {
                return COLUMN_NAMES[column];
            }

            @Override
            public Class getColumnClass(int column) {
                // Column 0 reports TreeTableModel.class so the tree table draws the tree in it;
                // every other column is plain text.
                if (column == 0) {
                    return TreeTableModel.class;
                } else {
                    return String.class;
                }
            }

            @Override
            public Object getValueAt(Object node, int column) {
                // The sentinel root is never shown (the root is hidden below), so it has no cell
                // values.
                if (node == root) {
                    return null;
                } else {
                    final Post post = (Post) node;
                    // Each row is formatted in its own post's currency, so rows in different
                    // currencies can sit side by side.
                    final NumberFormat currencyFormatter = FormatUtils.getCurrencyFormatter(post.getCurrency());
                    BigDecimal amount;
                    switch(column) {
                        case 0:
                            return post.getName();
                        case 1:
                            // A null amount gives an empty cell rather than a formatted zero.
                            amount = post.getBalanceAt(startDate);
                            return (amount != null) ? currencyFormatter.format(amount) : null;
                        case 2:
                            amount = post.getBalanceAt(endDate);
                            return (amount != null) ? currencyFormatter.format(amount) : null;
                        case 3:
                            amount = post.getAmountReceivedBetween(startDate, endDate);
                            return (amount != null) ? currencyFormatter.format(amount): null;
                        case 4:
                            amount = post.getAmountReceivedBetween(startDate, endDate);
                            if (amount != null) {
                                // Per-month figures always divide by 12, whatever the span between
                                // startDate and endDate; divide with a rounding mode keeps the
                                // amount's scale, so 100.00 becomes 8.33.
                                amount = amount.divide(BigDecimal.valueOf(12), RoundingMode.HALF_UP);
                            }
                            return (amount != null) ? currencyFormatter.format(amount): null;
                        case 5:
                            amount = post.getAmountPayedBetween(startDate, endDate);
                            return (amount != null) ? currencyFormatter.format(amount): null;
                        case 6:
                            amount = post.getAmountPayedBetween(startDate, endDate);
                            if (amount != null) {
                                amount = amount.divide(BigDecimal.valueOf(12), RoundingMode.HALF_UP);
                            }
                            return (amount != null) ? currencyFormatter.format(amount): null;
                        default:
                            // Only seven columns exist, matching COLUMN_NAMES.
                            throw new IllegalArgumentException(Integer.toString(column));
                    }
                }
            }

            @Override
            public boolean isCellEditable(Object node, int column) {
                // Only the tree column reports editable, which in the tree-table pattern lets
                // clicks reach the tree for expanding and collapsing.
                return column == 0;
            }

            @Override
            public void setValueAt(Object aValue, Object node, int column) {
                // Values are never written back; any attempt fails loudly.
                throw new UnsupportedOperationException();
            }

            @Override
            public Object getRoot() {
                return root;
            }

            @Override
            public Object getChild(Object parent, int index) {
                // Children are resolved by index straight from the live lists, so the posts list
                // and each post's children must keep their order while the table is shown.
                if (parent == root) {
                    return posts.get(index);
                } else {
                    return ((Post) parent).getChildren().get(index);
                }
            }

            @Override
            public int getChildCount(Object parent) {
                if (parent == root) {
                    return posts.size();
                } else {
                    return ((Post) parent).getChildren().size();
                }
            }

            @Override
            public boolean isLeaf(Object node) {
                if (node == root) {
                    // With no posts the hidden root is a leaf and the table has no rows.
                    return posts.isEmpty();
                } else {
                    return ((Post) node).getChildren().isEmpty();
                }
            }

            @Override
            public void valueForPathChanged(TreePath path, Object newValue) {
                throw new UnsupportedOperationException();
            }

            @Override
            public int getIndexOfChild(Object parent, Object child) {
                if (parent == root) {
                    return posts.indexOf(child);
                } else {
                    return ((Post) parent).getChildren().indexOf(child);
                }
            }

            // No change events are ever fired, so the view is not told about later changes to the
            // posts.
            @Override
            public void addTreeModelListener(TreeModelListener l) {
                // Ignore
            }

            @Override
            public void removeTreeModelListener(TreeModelListener l) {
                // Ignore
            }

            // Identity object used only to tell the root apart from Post nodes; it is compared
            // with ==.
            private final Object root = new Object();
            // Headings of the start and end balance columns carry the caller's date texts; the
            // order must match the column cases in getValueAt.
            private final String[] COLUMN_NAMES = {"Naam", "Saldo op " + startDateText, "Saldo na " + endDateText, "Totaal Binnen Gekomen", "(Per Maand)", "Totaal Uitgegeven", "(Per Maand)"};
        };
        final JTreeTable treeTable = new JTreeTable(treeTableModel);
        // Automatic resizing is off so the preferred widths set by calcColumnWidths are kept as
        // the real widths.
        treeTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        treeTable.setBackground(getBackground());
        treeTable.setRowSelectionAllowed(false);
        // Selection and focus are disabled so rows render like a static report.
        treeTable.setFocusable(false);
        // Align cells to the right and pad them
        treeTable.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {

            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                // A 10-pixel right inset keeps right-aligned amounts from touching the next
                // column.
                setBorder(EMPTY_BORDER);
                // The column index is the view index, so after the balance columns are removed the
                // name column is still 0 and stays leading-aligned.
                if (column > 0) {
                    setHorizontalAlignment(TRAILING);
                } else {
                    setHorizontalAlignment(LEADING);
                }
                return this;
            }

            private final Border EMPTY_BORDER = new EmptyBorder(0, 0, 0, 10);
        });
        // The tree inside the tree table owns expansion state; the sentinel root is hidden and
        // root handles are shown so top-level posts can still be expanded.
        final JTree treeTableTree = treeTable.getTree();
        treeTableTree.setRootVisible(false);
        treeTableTree.setShowsRootHandles(true);
        // Expanding or collapsing changes which rows are visible, so widths are recomputed to fit
        // the newly shown or hidden cells.
        treeTableTree.addTreeExpansionListener(new TreeExpansionListener() {
            @Override
            public void treeExpanded(TreeExpansionEvent event) {
                calcColumnWidths(treeTable);
            }

            @Override
            public void treeCollapsed(TreeExpansionEvent event) {
                calcColumnWidths(treeTable);
            }
        });
        // Removing the tree's selection model stops tree rows from being selected.
        treeTableTree.setSelectionModel(null);
        ((DefaultTreeCellRenderer) treeTableTree.getCellRenderer()).setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        
        // Remove the balance columns if necessary
        final TableColumnModel columnModel = treeTable.getColumnModel();
        // Without balances the two balance columns are dropped from the view only; the model still
        // has seven columns and model indexes stay unchanged.
        if (! includeBalance) {
            // Column 2 is removed before column 1 because removing 1 first would shift the old
            // column 2 down to index 1.
            columnModel.removeColumn(columnModel.getColumn(2));
            columnModel.removeColumn(columnModel.getColumn(1));
        }
        
        // Customise the header
        final JTableHeader tableHeader = treeTable.getTableHeader();
        // Fixed widths and order keep the header, body and footer aligned, since all three share
        // one column model.
        tableHeader.setResizingAllowed(false);
        tableHeader.setReorderingAllowed(false);
        // Same padding and alignment as the body renderer so header text lines up with the amounts
        // below.
        tableHeader.setDefaultRenderer(new DefaultTableCellRenderer() {

            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                setBorder(EMPTY_BORDER);
                if (column > 0) {
                    setHorizontalAlignment(TRAILING);
                } else {
                    setHorizontalAlignment(LEADING);
                }
                return this;
            }

            private final Border EMPTY_BORDER = new EmptyBorder(0, 0, 0, 10);
        });
        // Runs after the column removal and the header renderer change so that only visible
        // columns are measured, using the padded header renderer.
        calcColumnWidths(treeTable);
        final JPanel headerPanel = new JPanel();
        headerPanel.setLayout(new BoxLayout(headerPanel, BoxLayout.Y_AXIS));
        // The table is not inside a scroll pane, so its header is not added automatically and is
        // placed here by hand.
        headerPanel.add(tableHeader);
        headerPanel.add(new JSeparator(JSeparator.HORIZONTAL));
        add(headerPanel, BorderLayout.NORTH);
        add(treeTable, BorderLayout.CENTER);
        
        // Create the footer
        final JTable tableFooter = new JTable(new TableModel() {
            // Footer model: one row per currency found in the totals, with the same seven columns
            // as the tree model so the shared column model maps onto it.
            @Override
            public int getRowCount() {
                return currencies.size();
            }

            @Override
            public int getColumnCount() {
                // Must equal the tree model's column count, since the footer uses the same column
                // model and model indexes.
                return 7;
            }

            @Override
            public String getColumnName(int columnIndex) {
                // No names are needed, as the footer's header is never added to the panel.
                return null;
            }

            @Override
            public Class<?> getColumnClass(int columnIndex) {
                return String.class;
            }

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return false;
            }

            @Override
            public Object getValueAt(int rowIndex, int columnIndex) {
                // Rows follow the order of the copied key set, which comes from a HashMap and so
                // has no set order.
                final Currency currency = currencies.get(rowIndex);
                final TotalAndReliability[] myTotals = totals.get(currency);
                final NumberFormat currencyFormatter = FormatUtils.getCurrencyFormatter(currency);
                BigDecimal amount;
                switch(columnIndex) {
                    case 0:
                        // The currency name is shown only when there is more than one currency,
                        // e.g. "Totaal (EUR)".
                        return (currencies.size() == 1)
                            ? "<html><i>Totaal</i> *</html>"
                            : "<html><i>Totaal (" + currency.name() + ")</i> *</html>";
                    case 1:
                        amount = myTotals[0].total;
                        return (amount != null) ? currencyFormatter.format(amount) : null;
                    case 2:
                        amount = myTotals[1].total;
                        return (amount != null) ? currencyFormatter.format(amount) : null;
                    case 3:
                        amount = myTotals[2].total;
                        return (amount != null) ? currencyFormatter.format(amount) : null;
                    case 4:
                        // Same divide-by-12 rule as the body rows, applied to the summed received
                        // total.
                        amount = (myTotals[2].total != null) ? myTotals[2].total.divide(BigDecimal.valueOf(12), RoundingMode.HALF_UP) : null;
                        return (amount != null) ? currencyFormatter.format(amount) : null;
                    case 5:
                        amount = myTotals[3].total;
                        return (amount != null) ? currencyFormatter.format(amount) : null;
                    case 6:
                        amount = (myTotals[3].total != null) ? myTotals[3].total.divide(BigDecimal.valueOf(12), RoundingMode.HALF_UP) : null;
                        return (amount != null) ? currencyFormatter.format(amount) : null;
                    default:
                        throw new IllegalArgumentException(Integer.toString(columnIndex));
                }
            }

            @Override
            public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
                throw new UnsupportedOperationException();
            }

            @Override
            public void addTableModelListener(TableModelListener l) {
                // Ignore
            }

            @Override
            public void removeTableModelListener(TableModelListener l) {
                // Ignore
            }

            // Copied once while the footer model is built, so the row count and order stay fixed
            // afterwards.
            private final List<Currency> currencies = new ArrayList<>(totals.keySet());
        });
        // Sharing the tree table's column model gives the footer the same visible columns and
        // widths, including removed balance columns.
        tableFooter.setColumnModel(columnModel);
        tableFooter.setRowSelectionAllowed(false);
        tableFooter.setFocusable(false);
        tableFooter.setBackground(getBackground());
        // No grid lines, so the footer reads as a plain totals line under the separator.
        tableFooter.setShowHorizontalLines(false);
        tableFooter.setShowVerticalLines(false);
        // Same padding and alignment as the body so totals sit under their columns.
        tableFooter.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {

            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                setBorder(EMPTY_BORDER);
                if (column > 0) {
                    setHorizontalAlignment(TRAILING);
                } else {
                    setHorizontalAlignment(LEADING);
                }
                return this;
            }

            private final Border EMPTY_BORDER = new EmptyBorder(0, 0, 0, 10);
        });
        // The separator above the footer rows marks the totals off from the table body.
        final JPanel footerPanel = new JPanel();
        footerPanel.setLayout(new BoxLayout(footerPanel, BoxLayout.Y_AXIS));
        footerPanel.add(new JSeparator(JSeparator.HORIZONTAL));
        footerPanel.add(tableFooter);
        add(footerPanel, BorderLayout.SOUTH);
    }

    /**
     * Measures every visible column of the given table; the footer is not measured and takes the
     * widths found for the tree table.
     */
    private void calcColumnWidths(JTable table) {
        TableColumnModel columns = table.getColumnModel();
        // Order does not matter here: each column is sized independently of the others.
        for (int i = columns.getColumnCount() - 1; i >= 0; i--) {
            calcColumnWidth(table, i);
        }
    }

    /**
     * Sets the preferred width of one view column to the widest of its rendered header and
     * rendered cells, plus the column margin.
     */
    private void calcColumnWidth(JTable table, int columnIndex) {
        JTableHeader header = table.getTableHeader();
        TableCellRenderer defaultHeaderRenderer = null;

        if (header != null) {
            defaultHeaderRenderer = header.getDefaultRenderer();
        }
        TableColumnModel columns = table.getColumnModel();
        TableModel data = table.getModel();
        // The margin is added once so cell content is not cut off by the gap between columns.
        int margin = columns.getColumnMargin();
        int rowCount = data.getRowCount();
        // Stays -1 when there is neither a header renderer nor any row, and in that case the width
        // is left unchanged.
        int width = -1;

        TableColumn column = columns.getColumn(columnIndex);

        // A renderer set on the column itself takes precedence over the header's default renderer.
        TableCellRenderer h = column.getHeaderRenderer();

        if (h == null) {
            h = defaultHeaderRenderer;
        }
        if (h != null) {
            // Row -1 is passed because header cells have no row.
            Component c = h.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, columnIndex);
            width = c.getPreferredSize().width;
        }
        // For a tree table the model's rows are the currently visible tree rows, so collapsed
        // children are not measured until expanded.
        for (int row = rowCount - 1; row >= 0; row--) {
            TableCellRenderer r = table.getCellRenderer(row, columnIndex);
            // The model is read by the column's model index, since the balance columns may have
            // been removed from the view.
            Component c = r.getTableCellRendererComponent(table, data.getValueAt(row, column.getModelIndex()), false, false, row, columnIndex);
            // Example: header 90 px and widest cell 120 px, with a margin of 1, give a preferred
            // width of 121.
            width = Math.max(width, c.getPreferredSize().width);
        }
        if (width >= 0) {
            column.setPreferredWidth(width + margin);
        }
    }

    /**
     * Adds one post's start balance, end balance, received and paid amounts to its currency's four
     * totals and marks totals unreliable when the post's transaction dates do not cover the whole
     * period; with a null map nothing is accumulated.
     */
    private void calculatePostStatistics(Post post, Map<Currency, TotalAndReliability[]> totals, Date startDate, Date endDate, boolean includeBalance) {
        TotalAndReliability[] myTotals = null;
        if (totals != null) {
            myTotals = totals.get(post.getCurrency());
            // The four slots for a currency are created when its first post is seen: 0 start
            // balance, 1 end balance, 2 received, 3 paid.
            if (myTotals == null) {
                myTotals = new TotalAndReliability[4];
                for (int i = 0; i < myTotals.length; i++) {
                    myTotals[i] = new TotalAndReliability();
                }
                totals.put(post.getCurrency(), myTotals);
            }
        }
        // Both ends count as reliable unless the date checks below find the post's transactions do
        // not span them.
        boolean skipPost = false, startReliable = true, endReliable = true;
        // Posts without transactions add nothing, and no transaction dates are read for them.
        if (post.getTransactions().isEmpty()) {
            skipPost = true;
        } else if (startDate.after(post.getLastTransactionDate())) {
            // The post was closed before start date
        } else if (endDate.before(post.getFirstTransactionDate())) {
            // The post was opened after end date
            startReliable = false;
            // The checks are exclusive and run in this order, so a post that opens after startDate
            // and also ends before endDate is marked only at the start.
            endReliable = false;
        } else if (post.getFirstTransactionDate().after(startDate)) {
            // We don't know the amount at start of year
            startReliable = false;
        } else if (post.getLastTransactionDate().before(endDate)) {
            // We don't know the amount at end of year
        }
        // A skipped post still creates its currency's entry, so that currency gets a footer row
        // even if all its totals stay null.
        if (! skipPost) {
            // Balances are summed only when the table shows balance columns at all.
            if (includeBalance) {
                BigDecimal amount = post.getBalanceAt(startDate);
                if ((amount != null) && (myTotals != null)) {
                    // The first amount becomes the total and later ones are added, so a total
                    // stays null until some post supplies a value.
                    myTotals[0].total = (myTotals[0].total == null) ? amount : myTotals[0].total.add(amount);
                }
                // Reliability flags only ever go from true to false, so one unreliable post marks
                // the whole currency total.
                if (! startReliable && myTotals != null) {
                    myTotals[0].reliable = false;
                }
                amount = post.getBalanceAt(endDate);
                if ((amount != null) && (myTotals != null)) {
                    myTotals[1].total = (myTotals[1].total == null) ? amount : myTotals[1].total.add(amount);
                }
                if (! endReliable && myTotals != null) {
                    myTotals[1].reliable = false;
                }
            }
            BigDecimal amount = post.getAmountReceivedBetween(startDate, endDate);
            if ((amount != null) && (myTotals != null)) {
                myTotals[2].total = (myTotals[2].total == null) ? amount : myTotals[2].total.add(amount);
            }
            // Received and paid sums depend on both ends of the period, so either unknown end
            // marks them unreliable.
            if ((! startReliable || ! endReliable) && myTotals != null) {
                myTotals[2].reliable = false;
            }
            amount = post.getAmountPayedBetween(startDate, endDate);
            if ((amount != null) && (myTotals != null)) {
                myTotals[3].total = (myTotals[3].total == null) ? amount : myTotals[3].total.add(amount);
            }
            if ((! startReliable || ! endReliable) && myTotals != null) {
                myTotals[3].reliable = false;
            }
        }
    }
    
    /**
     * One running sum per currency and category, with a flag for whether every post that was added
     * covered the whole period.
     */
    static class TotalAndReliability {
        /**
         * Null means no post has contributed an amount yet.
         */
        BigDecimal total;
        /**
         * Starts true and is only ever cleared by calculatePostStatistics.
         */
        boolean reliable = true;
    }
}
