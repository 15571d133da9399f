package org.renratia.geld.imp;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Abstract file importer which is able to import transactions from a file.
 * <p>A {@code FileTransactionSource} can assist in locating the file to be
 * imported by extending {@code FileFilter} and implementing the required
 * methods.
 *
 */
public abstract class FileTransactionSource extends FileFilter implements
	TransactionSource {
    /**
     * Gets a list of supported file extensions for files of the kind handled
     * by this class. Each extension is declared without the dot.
     * @return the supported extensions.
     */
    public abstract String[] getExtensions();

    /**
     * Gets a value indicating whether the specified file could be a valid kind
     * of file to be imported by this filesource adapter.
     *
     * @param file the file to determine the supportability of.
     * @return <code>true</code> if the specified file <em>could</em> be
     * importable by this importer.
     */
    public abstract boolean isFileSupported(File file);
    
    /**
     * Sets the file from which to import transactions.
     * 
     * @param file The file from which to import transactions.
     */
    public abstract void setFile(File file);
}
