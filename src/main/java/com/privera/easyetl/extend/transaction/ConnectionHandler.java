package com.privera.easyetl.extend.transaction;

import com.privera.easyetl.core.Context;
import com.privera.easyetl.core.Transfer;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.util.Arrays;
import java.util.List;

/**
 * transactional connection handler class
 * <p>
 * While a transfer is executing, its commit and close are ignored, so the statements of a whole
 * chain commit together when TransferTransactionHandler finishes the end node. So is setReadOnly:
 * a transactional connection is never read-only, and a driver may refuse the change inside a
 * transaction. Once rolled back or closed, the connection ends its transaction for real.
 */
public class ConnectionHandler implements InvocationHandler {

    private static final List<String> IGNORED_WHILE_EXECUTING = Arrays.asList("commit", "close", "setReadOnly");

    private static final List<String> FINISHING = Arrays.asList("commit", "close", "setAutoCommit");

    /**
     * target connection
     */
    private final Connection connection;

    /**
     * root context
     */
    private final Context context;

    /**
     * rolled back
     */
    private boolean rolledBack;

    public ConnectionHandler(Connection connection, Context context) {
        this.connection = connection;
        this.context = context;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String name = method.getName();
        if (IGNORED_WHILE_EXECUTING.contains(name) && !rolledBack && context.get(Transfer.CURRENT_EXECUTE_TRANSFER) != null) {
            return null;
        }
        // an end node disposed twice finds its connections already committed and closed
        if (FINISHING.contains(name) && connection.isClosed()) {
            return null;
        }
        if ("rollback".equals(name)) {
            rolledBack = true;
        }
        try {
            return method.invoke(connection, args);
        } catch (InvocationTargetException e) {
            throw e.getTargetException();
        }
    }
}
