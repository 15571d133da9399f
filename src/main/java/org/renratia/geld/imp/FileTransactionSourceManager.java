/*
 * Spring service that hands out one fixed array of file importers, one Postbank CSV and one ABN
 * AMRO tab-separated, created once and shared, so a file set on one persists for later callers.
 */
package org.renratia.geld.imp;

import org.renratia.geld.imp.impl.ABNAMROTXTImporter;
import org.renratia.geld.imp.impl.PostbankCSVImporter;
import org.springframework.stereotype.Service;

@Service
public class FileTransactionSourceManager {
    public FileTransactionSource[] getAllFileTransactionSources() {
        return TRANSACTION_SOURCES;
    }

    private static final FileTransactionSource[] TRANSACTION_SOURCES = {
        new PostbankCSVImporter(),
        new ABNAMROTXTImporter()
    };
}
