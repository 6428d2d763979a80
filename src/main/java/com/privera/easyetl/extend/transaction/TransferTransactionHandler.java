/*
 * Dynamic proxy handler wrapped around each Transfer that ties the database connections
 * ConnectionManager keeps for a Context to the transfer's outcome. Every call is forwarded to the
 * real transfer. If the target throws, every connection of the context is rolled back and closed
 * and the target's own exception is rethrown. When dispose returns on the transfer whose meta is
 * the end point recorded in the context, every connection is committed and closed.
 */
package com.privera.easyetl.extend.transaction;

import com.privera.easyetl.config.ConnectionManager;
import com.privera.easyetl.core.Context;
import com.privera.easyetl.core.EasyConstant;
import com.privera.easyetl.core.Transfer;
import com.privera.easyetl.core.TransferMeta;
import com.privera.easyetl.exception.TransferException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * transfer transaction handler class
 */
public class TransferTransactionHandler implements InvocationHandler {

    private static final Logger log = LoggerFactory.getLogger(TransferTransactionHandler.class);

    private static final String DISPOSE = "dispose";
    /**
     * context
     */
    private Context context;

    /**
     * transfer end point meta
     */
    private TransferMeta endPointMeta;
    /**
     * transfer instance
     */
    private Transfer transfer;

    /**
     * constructor
     *
     * @param transfer transfer instance
     * @param context  context
     * @throws TransferException when no end point is set
     */
    public TransferTransactionHandler(Transfer transfer, Context context) throws TransferException {
        this.context = context;
        this.transfer = transfer;
        // The end point must already be in the context, as TransferManager.setTransactionEndPoint
        // puts it; otherwise construction fails.
        this.endPointMeta = (TransferMeta) context.get(EasyConstant.TRANSACTION_END_META);
        if (endPointMeta == null) {
            throw new TransferException("未找到结束节点");
        }
    }

    /**
     * invoke
     *
     * @param proxy  proxy
     * @param method method
     * @param args   args
     * @return return
     * @throws Throwable exception thrown by the target
     */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Object result = null;
        try {
            // Reflection wraps any exception from the target in InvocationTargetException, which
            // the catch below unwraps.
            result = method.invoke(transfer, args);
        } catch (InvocationTargetException e) {
            Map<String, Connection> connectionMap = ConnectionManager.getInstance().getConnectionMap(context);
            for (Connection connection : connectionMap.values()) {
                // Rolling back and closing every connection means a failure in one transfer undoes
                // the work of all transfers sharing this context.
                rollback(connection, Boolean.TRUE);
            }
            // Rethrows the target's own exception, so callers see it as if no proxy were in
            // between.
            throw e.getTargetException();
        }
        // Reference comparison: only the very meta object chosen as end point triggers the commit,
        // not an equal copy.
        if (method.getName().equals(DISPOSE) && transfer.getMeta() == endPointMeta) {
            Map<String, Connection> connectionMap = ConnectionManager.getInstance().getConnectionMap(context);
            for (Connection connection : connectionMap.values()) {
                commit(connection);
            }
        }
        return result;
    }

    /**
     * commit
     *
     * @param connection db connection
     * @throws TransferException exception
     * @throws SQLException      exception
     */
    private void commit(Connection connection) throws TransferException, SQLException {
        try {
            // Auto-commit is restored after the commit and before finally closes the connection.
            connection.commit();
            connection.setAutoCommit(true);
        } catch (SQLException e) {
            log.error("提交失败", e);
            // Rolls back without closing because finally closes the connection; the SQL error
            // itself is only logged.
            rollback(connection, false);
            throw new TransferException("提交异常");
        } finally {
            connection.close();
        }
    }

    /**
     * rollback
     *
     * @param connection db connection
     * @param close      close
     * @throws TransferException exception
     * @throws SQLException      exception
     */
    private void rollback(Connection connection, boolean close) throws TransferException, SQLException {
        try {
            // Null or already-closed connections are skipped.
            if (connection != null && !connection.isClosed()) {
                connection.rollback();
            }
        } catch (SQLException e) {
            log.error("异常回退 error", e);
        } finally {
            // When close is false the connection stays open for the caller, as commit relies on.
            if (connection != null && !connection.isClosed() && close) {
                connection.close();
            }
        }
    }
}
