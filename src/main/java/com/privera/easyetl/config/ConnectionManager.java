/*
 * Keeps named DataSources in a process-wide registry and hands out JDBC connections for a given
 * Context. Connections that need a transaction are opened with auto-commit off and wrapped in a
 * proxy with a ConnectionHandler. They are cached in a per-context map, so later requests with the
 * same context and name reuse that connection until it is closed.
 */
package com.privera.easyetl.config;

import com.privera.easyetl.core.Context;
import com.privera.easyetl.core.EasyConstant;
import com.privera.easyetl.exception.TransferException;
import com.privera.easyetl.extend.transaction.ConnectionHandler;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

public class ConnectionManager {
    private static final ConnectionManager MANAGER = new ConnectionManager();
    private final Map<String, DataSource> dataSources;

    private ConnectionManager() {
        this.dataSources = new ConcurrentHashMap<>();
    }

    public static ConnectionManager getInstance() {
        return MANAGER;
    }

    public DataSource getDataSource(String name) {
        return this.dataSources.get(name);
    }

    public void add(String name, Object dataSource) {
        // Values that are not DataSource instances are ignored without error. A repeated name
        // replaces the earlier source.
        if (dataSource instanceof DataSource) {
            this.dataSources.put(name, (DataSource) dataSource);
        }
    }

    public Connection getConnection(Context context, String name, Boolean requireTransaction) throws SQLException {
        Map<String, Connection> connections = getConnectionMap(context);
        Connection connection = connections.get(name);
        // A cached open connection is returned whatever requireTransaction is. Otherwise, false
        // gives a new uncached connection that the caller must close, and null fails when it is
        // unboxed.
        if (connection == null || connection.isClosed()) {
            if (!requireTransaction) {
                return getConnection(name);
            }
            connection = getProxyConnection(name, context);
            connections.put(name, connection);
        }

        return connection;
    }

    private Connection getProxyConnection(String name, Context context) throws SQLException {
        Connection conn = getConnection(name);
        conn.setAutoCommit(false);
        ConnectionHandler handler = new ConnectionHandler(conn, context);
        // The proxy implements only Connection, and every call on it goes to the handler.
        conn = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{Connection.class}, handler);
        return conn;
    }

    private Connection getConnection(String name) throws SQLException {
        DataSource dataSource = getDataSource(name);
        if (dataSource != null) {
            return dataSource.getConnection();
        }
        // An unknown name raises TransferException rather than returning null.
        throw new TransferException("根据[" + name + "]获取连接失败");
    }

    public Map<String, Connection> getConnectionMap(Context context) {
        // The map is created lazily and stored under TRANSACTION_KEY, so all later calls with the
        // same context share it.
        Map<String, Connection> connections = (Map<String, Connection>) context.get(EasyConstant.TRANSACTION_KEY);
        if (connections == null) {
            connections = new HashMap<>();
            context.put(EasyConstant.TRANSACTION_KEY, connections);
        }
        return connections;
    }
}
