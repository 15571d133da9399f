/*
 * Logs uncaught exceptions and shows their type and message in an error dialog. handle shows the
 * dialog on the calling thread, while uncaughtException logs on the failing thread and queues the
 * dialog onto the Swing event thread.
 */
package org.renratia.geld.util;

import java.lang.reflect.InvocationTargetException;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler {
    public void handle(Throwable t) {
        log.error("Uncaught exception in event dispatching thread", t);
        showErrorMessage(t);
    }

    @Override
    public void uncaughtException(Thread t, final Throwable e) {
        log.error("Uncaught exception in thread " + t.getName(), e);
        // The dialog is a Swing component, so it is shown through invokeLater rather than on the
        // failing thread.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                showErrorMessage(e);
            }
        });
    }

    private void showErrorMessage(Throwable t) {
        // Unwraps reflection wrappers, and Errors that carry a cause, until the underlying
        // throwable is reached. For example, an InvocationTargetException around an Error around a
        // NullPointerException reports the NullPointerException.
        while ((t instanceof InvocationTargetException) || ((t instanceof Error) && (t.getCause() != null))) {
            if (t instanceof InvocationTargetException) {
                t = ((InvocationTargetException) t).getTargetException();
            } else {
                t = ((Error) t).getCause();
            }
        }
        JOptionPane.showMessageDialog(null, "Er is een onverwachte fout opgetreden! Type: " + t.getClass().getSimpleName() + ".\nBericht: " + t.getMessage(), "Foutmelding", JOptionPane.ERROR_MESSAGE);
    }

    private static final Logger log = Logger.getLogger(DefaultExceptionHandler.class);
}
