/*
 * Supplies the footer value shown for each model column index.
 */
package org.renratia.geld;

public interface TableFooterModel {
    public Object getValueAt(int column);
}
