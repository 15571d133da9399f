/*
 * Starts the desktop application and prepares everything its main window needs. initialize sets
 * the default locale and time zone and sets up logging to the console and to a file in the local
 * storage directory. It then points Derby at a database directory, builds the Spring context and
 * applies any pending schema patches, tracked in a persisted DbPatchStatus, before loading
 * accounts and posts. startup hands those two lists to the main view. The manager getters look up
 * beans in the Spring context, so they only work after initialize has stored it.
 */
package org.renratia.geld;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.Priority;
import org.apache.log4j.RollingFileAppender;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.jdesktop.application.Application;
import org.jdesktop.application.LocalStorage;
import org.jdesktop.application.SingleFrameApplication;
import org.renratia.geld.domain.Account;
import org.renratia.geld.domain.IntraAccountTransactionsPost;
import org.renratia.geld.domain.Post;
import org.renratia.geld.exception.GeldException;
import org.renratia.geld.imp.FileTransactionSourceManager;
import org.renratia.geld.logic.AccountManager;
import org.renratia.geld.logic.PostManager;
import org.renratia.geld.util.DefaultExceptionHandler;
import org.renratia.geld.util.PostUtil;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The main application class.
 */
public class GeldApp extends SingleFrameApplication {

    /**
     * At application startup, create and show the main frame of the
     * application.
     */
    @Override protected void startup() {
        // The framework calls initialize before startup, so accounts and posts are already loaded
        // and prepared here.
        show(new GeldView(this, accounts, posts));
    }

    /**
     * This method is to initialize the specified window by injecting resources.
     * Windows shown in our application come fully initialized from the GUI
     * builder, so this additional configuration is not needed.
     */
    @Override protected void configureWindow(Window root) {
    }

    public ApplicationContext getSpringAppContext() {
        return springAppContext;
    }

    public void setSpringAppContext(ApplicationContext springAppContext) {
        this.springAppContext = springAppContext;
    }
    
    public AccountManager getAccountManager() {
        // Each call looks the bean up again by name; if the context has not been set yet,
        // getSpringAppContext returns null and this throws a NullPointerException.
        return (AccountManager) getSpringAppContext().getBean("accountManager");
    }

    public TransactionImportHelper getTransactionImportHelper() {
        return (TransactionImportHelper) getSpringAppContext().getBean("transactionImportHelper");
    }

    public FileTransactionSourceManager getFileTransactionSourceManager() {
        return (FileTransactionSourceManager) getSpringAppContext().getBean("fileTransactionSourceManager");
    }

    public PostManager getPostManager() {
        return (PostManager) getSpringAppContext().getBean("postManager");
    }
    
    public List<Account> getAccounts() {
        return accounts;
    }
    
    public List<Post> getPosts() {
        return posts;
    }

    /**
     * A convenient static getter for the application instance.
     * @return the instance of GeldApp
     */
    public static GeldApp getApplication() {
        return Application.getInstance(GeldApp.class);
    }

    /**
     * Main method launching the application.
     */
    public static void main(String[] args) {
        // launch creates the single GeldApp instance, which getApplication returns, and runs
        // initialize and then startup.
        launch(GeldApp.class, args);
    }

    @Override
    protected void initialize(String[] args) {
        // Default to Dutch locale
        Locale.setDefault(new Locale("nl", "NL"));
        
        // Default to CET time zone
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Amsterdam"));

        // Set up logging
        PatternLayout layout = new PatternLayout("%d{ISO8601} [%5p] (%30.30c) %m%n");
        ConsoleAppender consoleAppender = new ConsoleAppender(layout);
        // Only the console appender is attached at first; the file appender is added once the data
        // directory is known to exist.
        BasicConfigurator.configure(consoleAppender);
        Logger.getRootLogger().setLevel(Level.toLevel(Priority.INFO_INT));
        // Hibernate and Spring are raised to WARN so their routine INFO output stays out of the
        // log, and the JDBC exception reporter is raised further to ERROR.
        Logger.getLogger("org.hibernate").setLevel(Level.toLevel(Priority.WARN_INT));
        Logger.getLogger("org.springframework").setLevel(Level.toLevel(Priority.WARN_INT));
        Logger.getLogger("org.hibernate.util.JDBCExceptionReporter").setLevel(Level.toLevel(Priority.ERROR_INT));
        
        // Set up the default uncaught exception handler
        Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler());
        // AWT reads this property to find a handler for exceptions thrown on the event dispatch
        // thread, which the default uncaught handler alone would not catch there.
        System.setProperty("sun.awt.exception.handler", DefaultExceptionHandler.class.getName());
        
        // Make sure the application data directory exists and log to a file in it
        LocalStorage localStorage = getContext().getLocalStorage();
        File appDir = localStorage.getDirectory();
        if (! appDir.isDirectory()) {
            // mkdirs returns false on failure, and the exception aborts startup before any logging
            // to a file is attempted.
            if (! appDir.mkdirs()) {
                throw new GeldException("Could not create application data directory " + appDir);
            }
        }
        File logFile = new File(appDir, "geld.log");
        try {
            RollingFileAppender logFileAppender = new RollingFileAppender(layout, logFile.getAbsolutePath());
            Logger.getRootLogger().addAppender(logFileAppender);
        } catch (IOException e) {
            throw new GeldException("Could not open log file " + logFile, e);
        }
        
        logger = Logger.getLogger(GeldApp.class);
        logger.info("Geld version " + VERSION + " started");
        DbPatchStatus dbPatchStatus;
        try {
            // load returns null when nothing has been saved under this name yet, which is the case
            // on a first run.
            dbPatchStatus = (DbPatchStatus) localStorage.load("dbPatchStatus");
        } catch (IOException e) {
            throw new GeldException("I/O error while trying to load DB patch status");
        }
        if (dbPatchStatus == null) {
            // The file with the stored DB patch status doesn't exist yet
            dbPatchStatus = new DbPatchStatus();
        }
        File javaDbSystemDir = new File(appDir, "javadbsystem");
        // No database directory means Derby will create a fresh database with the current schema,
        // so all patches are marked done. This check must run before anything creates the
        // directory.
        if (! javaDbSystemDir.isDirectory()) {
            // If the database is being created from scratch there's no need to
            // apply any patches to the database schema
            dbPatchStatus.setPostRuleTablePatched(true);
            dbPatchStatus.setPostTablePatched(true);
            dbPatchStatus.setTransactionImportedPatched(true);
            if (! javaDbSystemDir.mkdirs()) {
                throw new GeldException("Could not create database directory " + javaDbSystemDir);
            }
        }
        // This is set before the Spring context is created, so the database opened through that
        // context lives under the application data directory.
        System.setProperty("derby.system.home", javaDbSystemDir.getAbsolutePath());

        ClassPathXmlApplicationContext appContext = new ClassPathXmlApplicationContext("applicationContext.xml");
        setSpringAppContext(appContext);

        // Only patches whose flag is still false run, and each flag is set only after its
        // statements succeed.
        if (! dbPatchStatus.allDone()) {
            SessionFactory sessionFactory = (SessionFactory) getSpringAppContext().getBean("sessionFactory");
            Session session = sessionFactory.openSession();
            Transaction transaction = session.beginTransaction();
            try {
                if (! dbPatchStatus.isPostTablePatched()) {
                    // Existing posts without a type are marked as ordinary posts.
                    Query query = session.createSQLQuery("UPDATE Post SET type='POST' WHERE type IS NULL");
                    query.executeUpdate();
                    dbPatchStatus.setPostTablePatched(true);
                }
                if (! dbPatchStatus.isPostRuleTablePatched()) {
                    // These three PostRule columns become nullable, so older rules can leave them
                    // empty.
                    Query query = session.createSQLQuery("ALTER TABLE PostRule ALTER amount NULL");
                    query.executeUpdate();
                    query = session.createSQLQuery("ALTER TABLE PostRule ALTER comparisonType NULL");
                    query.executeUpdate();
                    query = session.createSQLQuery("ALTER TABLE PostRule ALTER direction NULL");
                    query.executeUpdate();
                    dbPatchStatus.setPostRuleTablePatched(true);
                }
                if (! dbPatchStatus.isTransactionImportedPatched()) {
                    // Older transactions get 0 for both flags instead of null.
                    Query query = session.createSQLQuery("UPDATE TRANS SET imported=0 WHERE imported IS NULL");
                    query.executeUpdate();
                    query = session.createSQLQuery("UPDATE TRANS SET lockedFields=0 WHERE lockedFields IS NULL");
                    query.executeUpdate();
                    dbPatchStatus.setTransactionImportedPatched(true);
                }
            } finally {
                // The commit also runs when a statement throws. The exception still propagates, so
                // the save below is skipped and any pending patches run again on the next start.
                transaction.commit();
                session.close();
            }
        }
        
        // Save the DB patch status
        try {
            // The status is written on every start, including the first, so a fresh database is
            // recorded as fully patched.
            localStorage.save(dbPatchStatus, "dbPatchStatus");
        } catch (IOException e) {
            throw new GeldException("I/O error while trying to save DB patch status");
        }

        accounts = getAccountManager().getAllAccounts();
        
        // Get all posts from the database and inject it with the latest account data
        PostManager postManager = getPostManager();
        posts = postManager.getAllPosts();
        IntraAccountTransactionsPost intraAccountPost = null;
        for (int i = 0; i < posts.size(); i++) {
            if (posts.get(i) instanceof IntraAccountTransactionsPost) {
                intraAccountPost = (IntraAccountTransactionsPost) posts.remove(i);
            }
        }
        // When none was stored, as on a new database, a new one is created and persisted so that
        // exactly one exists.
        if (intraAccountPost == null) {
            intraAccountPost = new IntraAccountTransactionsPost();
            postManager.savePost(intraAccountPost);
        }
        intraAccountPost.setAccounts(accounts);
        // The special post is given the current accounts, placed first in the list and registered
        // with the post manager before the statistics are gathered.
        posts.add(0, intraAccountPost);
        postManager.setIntraAccountTransactionsPost(intraAccountPost);
        // This runs last, when the posts list is complete and the special post holds the accounts.
        PostUtil.collectStatistics(accounts, posts);
    }

    
    
    // Inner classes
    
    public static class DbPatchStatus {

        /**
         * All three flags start false, so a newly built status means every patch is pending. It is
         * stored and reloaded through LocalStorage by way of these getter and setter pairs.
         */
        public boolean isPostRuleTablePatched() {
            return postRuleTablePatched;
        }

        public void setPostRuleTablePatched(boolean postRuleTablePatched) {
            this.postRuleTablePatched = postRuleTablePatched;
        }
        
        public boolean isPostTablePatched() {
            return postTablePatched;
        }

        public void setPostTablePatched(boolean postTablePatched) {
            this.postTablePatched = postTablePatched;
        }

        public boolean isTransactionImportedPatched() {
            return transactionImportedPatched;
        }

        public void setTransactionImportedPatched(boolean transactionImportedPatched) {
            this.transactionImportedPatched = transactionImportedPatched;
        }
        
        public boolean allDone() {
            // The status counts as complete only when all three patches are recorded. A single
            // false flag opens a database session.
            return postRuleTablePatched && postTablePatched && transactionImportedPatched;
        }
        
        
        // Instance variables
        
        private boolean postRuleTablePatched, postTablePatched, transactionImportedPatched;
    }



    // Instance variables
    
    private ApplicationContext springAppContext;
    /**
     * These list instances are built in initialize and passed straight to the view; the getters
     * return the same references.
     */
    private List<Account> accounts;
    private List<Post> posts;
    /**
     * The logger is created only after both appenders are attached, so the startup message reaches
     * the console and the file.
     */
    private Logger logger;



    // Constants
    
    public final static String VERSION = "0.0.9";
}
