// Stand-in for the transaction service: a local JTA transaction manager with two-phase commit over XA resources and a log for recovery.
package com.syrorio.jts.client;

import com.syrorio.jts.api.RecoveryListener;
import com.syrorio.jts.api.XAResourceHandleMapper;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import javax.transaction.HeuristicMixedException;
import javax.transaction.InvalidTransactionException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.transaction.UserTransaction;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.omg.CORBA.LocalObject;

/**
 * Transactions are bound to threads and stay in this process. With more than one resource a
 * transaction commits in two phases; from the first prepare to the last commit a log file
 * (named by the global id, listing the resources' handles, then COMMIT once decided) lets
 * recover() finish it after a crash: committed if decided, else rolled back.
 */
public class TransactionService extends LocalObject
    implements com.syrorio.jts.api.TransactionService, TransactionManager, UserTransaction {
    private static final int FORMAT_ID = 0x53595458;
    private static final String COMMIT = "COMMIT";

    private final File m_logDir;
    private final int m_defaultTimeout;
    private final ThreadLocal<Tx> m_current = new ThreadLocal<Tx>();
    private final ThreadLocal<Integer> m_timeout = new ThreadLocal<Integer>();
    private volatile XAResourceHandleMapper m_mapper;

    /**
     * Reads transaction.service.log.directory (no log without it) and
     * transaction.service.transaction.timeout (seconds, 0 for none).
     */
    public TransactionService(Properties props) {
        String dir = props.getProperty("transaction.service.log.directory");
        m_logDir = (dir == null) ? null : new File(dir);
        m_defaultTimeout = Integer.parseInt(props.getProperty("transaction.service.transaction.timeout", "0").trim());
    }

    public TransactionManager getTransactionManager() {
        return this;
    }

    public void recover(XAResourceHandleMapper mapper, boolean coldstart, final RecoveryListener listener) throws Exception {
        m_mapper = mapper;
        final File[] logs = (m_logDir == null) ? new File[0] : m_logDir.listFiles((d, n) -> n.endsWith(".tx"));
        if (coldstart || logs == null) {
            for (int i = 0; logs != null && i < logs.length; i++)
                logs[i].delete();
            if (listener != null)
                listener.recoveryCompleted();
        } else if (listener == null)
            recover(logs);
        else {
            new Thread("Transaction recovery") {
                public void run() {
                    try {
                        recover(logs);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    listener.recoveryCompleted();
                }
            }.start();
        }
    }

    private void recover(File[] logs) throws Exception {
        for (int i = 0; i < logs.length; i++) {
            String name = logs[i].getName();
            byte[] gtrid = HexFormat.of().parseHex(name.substring(0, name.length() - 3));
            List<String> lines = Files.readAllLines(logs[i].toPath(), StandardCharsets.UTF_8);
            boolean commit = lines.contains(COMMIT);
            boolean done = true;
            for (String handle : lines) {
                XAResource res = handle.equals(COMMIT) ? null : m_mapper.getXAResource(handle);
                if (res == null) {
                    done &= handle.equals(COMMIT);
                    continue;
                }
                try {
                    Xid[] xids = res.recover(XAResource.TMSTARTRSCAN | XAResource.TMENDRSCAN);
                    for (int j = 0; xids != null && j < xids.length; j++) {
                        if (xids[j].getFormatId() == FORMAT_ID && Arrays.equals(xids[j].getGlobalTransactionId(), gtrid)) {
                            if (commit)
                                res.commit(xids[j], false);
                            else
                                res.rollback(xids[j]);
                        }
                    }
                } catch (XAException e) {
                    System.out.println("Transaction recovery of " + name + " at " + handle + " failed, XA error " + e.errorCode);
                    done = false;
                }
            }
            if (done)
                logs[i].delete();
        }
    }

    public void begin() throws NotSupportedException, SystemException {
        if (m_current.get() != null)
            throw new NotSupportedException("nested transactions are not supported");
        Integer t = m_timeout.get();
        m_current.set(new Tx(t != null ? t.intValue() : m_defaultTimeout));
    }

    private Tx current() {
        Tx tx = m_current.get();
        if (tx == null)
            throw new IllegalStateException("no transaction");
        return tx;
    }

    public void commit() throws RollbackException, HeuristicMixedException, SystemException {
        Tx tx = current();
        try {
            tx.commit();
        } finally {
            m_current.remove();
        }
    }

    public void rollback() throws SystemException {
        Tx tx = current();
        try {
            tx.rollback();
        } finally {
            m_current.remove();
        }
    }

    public void setRollbackOnly() {
        current().setRollbackOnly();
    }

    public int getStatus() {
        Tx tx = m_current.get();
        return (tx == null) ? Status.STATUS_NO_TRANSACTION : tx.getStatus();
    }

    public Transaction getTransaction() {
        return m_current.get();
    }

    /** For transactions begun later on this thread; 0 for the default. */
    public void setTransactionTimeout(int seconds) throws SystemException {
        if (seconds < 0)
            throw new SystemException("negative timeout");
        m_timeout.set(seconds == 0 ? null : Integer.valueOf(seconds));
    }

    public Transaction suspend() {
        Transaction tx = m_current.get();
        m_current.remove();
        return tx;
    }

    public void resume(Transaction tx) throws InvalidTransactionException {
        if (m_current.get() != null)
            throw new IllegalStateException("the thread has a transaction");
        if (!(tx instanceof Tx) || ((Tx) tx).getStatus() == Status.STATUS_NO_TRANSACTION)
            throw new InvalidTransactionException("not a transaction of this service");
        m_current.set((Tx) tx);
    }

    private static SystemException systemException(XAException e) {
        SystemException s = new SystemException("XA error " + e.errorCode);
        s.initCause(e);
        return s;
    }

    /** A transaction branch (the Xid) of one resource. */
    private static class Branch implements Xid {
        final XAResource m_res;
        final byte[] m_gtrid;
        final byte[] m_bqual;
        boolean m_suspended;

        Branch(XAResource res, byte[] gtrid, byte[] bqual) {
            m_res = res;
            m_gtrid = gtrid;
            m_bqual = bqual;
        }

        public int getFormatId() {
            return FORMAT_ID;
        }

        public byte[] getGlobalTransactionId() {
            return m_gtrid.clone();
        }

        public byte[] getBranchQualifier() {
            return m_bqual.clone();
        }
    }

    private class Tx implements Transaction {
        private final byte[] m_gtrid;
        private final long m_deadline;
        private int m_status = Status.STATUS_ACTIVE;
        /** One branch per resource manager, in enlistment order. */
        private final List<Branch> m_branches = new ArrayList<Branch>();
        /** Resource associations started and not yet ended. */
        private final List<Branch> m_started = new ArrayList<Branch>();
        private final List<Synchronization> m_syncs = new ArrayList<Synchronization>();

        Tx(int timeout) {
            UUID id = UUID.randomUUID();
            m_gtrid = ByteBuffer.allocate(16).putLong(id.getMostSignificantBits()).putLong(id.getLeastSignificantBits()).array();
            m_deadline = (timeout > 0) ? System.currentTimeMillis() + timeout * 1000L : Long.MAX_VALUE;
        }

        /** A transaction past its timeout can only roll back. */
        public synchronized int getStatus() {
            if (m_status == Status.STATUS_ACTIVE && System.currentTimeMillis() > m_deadline)
                m_status = Status.STATUS_MARKED_ROLLBACK;
            return m_status;
        }

        private void checkActive() throws RollbackException {
            if (getStatus() == Status.STATUS_MARKED_ROLLBACK)
                throw new RollbackException("the transaction is marked for rollback");
            if (m_status != Status.STATUS_ACTIVE)
                throw new IllegalStateException("the transaction is not active");
        }

        public synchronized boolean enlistResource(XAResource res) throws RollbackException, SystemException {
            checkActive();
            try {
                for (Branch b : m_started) {
                    if (b.m_res == res) {
                        if (b.m_suspended)
                            res.start(b, XAResource.TMRESUME);
                        b.m_suspended = false;
                        return true;
                    }
                }
                Branch b = null;
                for (Branch x : m_branches) {
                    if (x.m_res == res || res.isSameRM(x.m_res))
                        b = new Branch(res, m_gtrid, x.m_bqual);
                }
                if (b == null) {
                    b = new Branch(res, m_gtrid, ByteBuffer.allocate(4).putInt(m_branches.size() + 1).array());
                    res.start(b, XAResource.TMNOFLAGS);
                    m_branches.add(b);
                } else
                    res.start(b, XAResource.TMJOIN);
                m_started.add(b);
                return true;
            } catch (XAException e) {
                throw systemException(e);
            }
        }

        public synchronized boolean delistResource(XAResource res, int flag) throws SystemException {
            for (Branch b : m_started) {
                if (b.m_res == res) {
                    try {
                        res.end(b, flag);
                    } catch (XAException e) {
                        m_status = Status.STATUS_MARKED_ROLLBACK;
                        throw systemException(e);
                    }
                    if (flag == XAResource.TMSUSPEND)
                        b.m_suspended = true;
                    else
                        m_started.remove(b);
                    if (flag == XAResource.TMFAIL)
                        m_status = Status.STATUS_MARKED_ROLLBACK;
                    return true;
                }
            }
            throw new IllegalStateException("the resource is not enlisted");
        }

        public synchronized void registerSynchronization(Synchronization sync) throws RollbackException {
            checkActive();
            m_syncs.add(sync);
        }

        public synchronized void setRollbackOnly() {
            if (m_status != Status.STATUS_ACTIVE && m_status != Status.STATUS_MARKED_ROLLBACK)
                throw new IllegalStateException("the transaction is completing");
            m_status = Status.STATUS_MARKED_ROLLBACK;
        }

        public synchronized void commit() throws RollbackException, HeuristicMixedException, SystemException {
            if (getStatus() == Status.STATUS_ACTIVE) {
                // synchronizations may enlist resources or mark the transaction for rollback
                for (int i = 0; i < m_syncs.size(); i++) {
                    try {
                        m_syncs.get(i).beforeCompletion();
                    } catch (RuntimeException e) {
                        m_status = Status.STATUS_MARKED_ROLLBACK;
                    }
                }
            }
            if (m_status != Status.STATUS_ACTIVE && m_status != Status.STATUS_MARKED_ROLLBACK)
                throw new IllegalStateException("the transaction is not active");
            endAll();
            if (m_status == Status.STATUS_MARKED_ROLLBACK) {
                rollbackAll();
                throw new RollbackException("the transaction was rolled back");
            }
            boolean heuristic = false;
            if (m_branches.size() == 1) {
                m_status = Status.STATUS_COMMITTING;
                Branch b = m_branches.get(0);
                try {
                    b.m_res.commit(b, true);
                } catch (XAException e) {
                    if (e.errorCode >= XAException.XA_RBBASE && e.errorCode <= XAException.XA_RBEND) {
                        complete(Status.STATUS_ROLLEDBACK);
                        throw new RollbackException("the resource rolled back, XA error " + e.errorCode);
                    }
                    heuristic = forgetHeuristic(b, e);
                    if (!heuristic && e.errorCode != XAException.XA_HEURCOM) {
                        complete(Status.STATUS_UNKNOWN);
                        throw systemException(e);
                    }
                }
            } else if (m_branches.size() > 1) {
                m_status = Status.STATUS_PREPARING;
                File log = null;
                List<Branch> prepared = new ArrayList<Branch>();
                try {
                    log = log(null, null);
                    for (Branch b : m_branches) {
                        if (b.m_res.prepare(b) == XAResource.XA_OK)
                            prepared.add(b);
                    }
                    m_status = Status.STATUS_PREPARED;
                    log(log, COMMIT);
                } catch (XAException | SystemException e) {
                    // a refused prepare, or a decision that cannot be logged
                    rollbackAll();
                    if (log != null)
                        log.delete();
                    RollbackException r = new RollbackException("the transaction was rolled back: " + e.getMessage());
                    r.initCause(e);
                    throw r;
                }
                m_status = Status.STATUS_COMMITTING;
                boolean done = true;
                for (Branch b : prepared) {
                    try {
                        b.m_res.commit(b, false);
                    } catch (XAException e) {
                        boolean h = forgetHeuristic(b, e);
                        heuristic |= h;
                        // a resource that failed keeps the log for recovery to commit it
                        done &= h || e.errorCode == XAException.XA_HEURCOM;
                    }
                }
                if (done && log != null)
                    log.delete();
            }
            complete(Status.STATUS_COMMITTED);
            if (heuristic)
                throw new HeuristicMixedException("a resource did not commit as decided");
        }

        /** For a heuristic outcome other than commit: forgets the branch and gives true. */
        private boolean forgetHeuristic(Branch b, XAException e) {
            if (e.errorCode != XAException.XA_HEURRB && e.errorCode != XAException.XA_HEURMIX
                && e.errorCode != XAException.XA_HEURHAZ && e.errorCode != XAException.XA_HEURCOM)
                return false;
            try {
                b.m_res.forget(b);
            } catch (XAException x) {
            }
            return e.errorCode != XAException.XA_HEURCOM;
        }

        /**
         * Writes the handles of the branches' resources to a new log file (file null), or appends
         * line to file. Gives the file; null without a log directory.
         */
        private File log(File file, String line) throws SystemException {
            if (m_logDir == null)
                return null;
            try {
                if (file == null) {
                    m_logDir.mkdirs();
                    file = new File(m_logDir, HexFormat.of().formatHex(m_gtrid) + ".tx");
                    StringBuilder sb = new StringBuilder();
                    XAResourceHandleMapper mapper = m_mapper;
                    for (Branch b : m_branches) {
                        String handle = (mapper == null) ? null : mapper.getHandle(b.m_res);
                        if (handle != null)
                            sb.append(handle).append('\n');
                    }
                    line = sb.toString();
                } else
                    line = line + "\n";
                Files.write(file.toPath(), line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
                    StandardOpenOption.APPEND, StandardOpenOption.DSYNC);
                return file;
            } catch (IOException e) {
                SystemException s = new SystemException("cannot write the transaction log: " + e.getMessage());
                s.initCause(e);
                throw s;
            }
        }

        public synchronized void rollback() throws SystemException {
            if (m_status != Status.STATUS_ACTIVE && m_status != Status.STATUS_MARKED_ROLLBACK)
                throw new IllegalStateException("the transaction is not active");
            endAll();
            rollbackAll();
        }

        private void endAll() {
            for (Branch b : m_started) {
                try {
                    b.m_res.end(b, XAResource.TMSUCCESS);
                } catch (XAException e) {
                    m_status = Status.STATUS_MARKED_ROLLBACK;
                }
            }
            m_started.clear();
        }

        private void rollbackAll() {
            m_status = Status.STATUS_ROLLING_BACK;
            for (Branch b : m_branches) {
                try {
                    b.m_res.rollback(b);
                } catch (XAException e) {
                    System.out.println("Rollback of a transaction branch failed, XA error " + e.errorCode);
                }
            }
            complete(Status.STATUS_ROLLEDBACK);
        }

        private void complete(int status) {
            m_status = status;
            for (Synchronization s : m_syncs) {
                try {
                    s.afterCompletion(status);
                } catch (RuntimeException e) {
                }
            }
        }
    }
}
