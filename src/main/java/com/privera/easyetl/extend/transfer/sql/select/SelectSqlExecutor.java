/*
 * Runs a select with parameters bound from the SqlMeta, copies its result set into a new RowSet
 * named after the executor meta, and stores that row set in outputData under the same name.
 */
package com.privera.easyetl.extend.transfer.sql.select;

import com.privera.easyetl.core.RowSet;
import com.privera.easyetl.exception.TransferException;
import com.privera.easyetl.extend.transfer.sql.SqlExecutor;
import com.privera.easyetl.extend.transfer.sql.SqlExecutorMeta;
import com.privera.easyetl.extend.transfer.sql.SqlMeta;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SelectSqlExecutor extends SqlExecutor {

    public SelectSqlExecutor(SqlExecutorMeta meta) {
        super(meta);
    }

    @Override
    protected void executeSql(SqlMeta sqlMeta, PreparedStatement statement, PreparedStatement selectKeyStmt) throws SQLException {
        RowSet result = new RowSet();
        setParams(sqlMeta, statement);
        ResultSet resultSet = statement.executeQuery();
        try {
            processResultSet(result, resultSet);
        } catch (Exception e) {
            throw new TransferException(e);
        } finally {
            statement.close();
        }
    }


    private void processResultSet(RowSet rowSet, ResultSet resultSet)
            throws SQLException, IOException {
        fillRowSetFromRs(rowSet, resultSet);
        // The name comes from the executor meta, not from the SqlMeta being run.
        rowSet.setName(getMeta().getName());
        outputData.put(getMeta().getName(), rowSet);
    }

}
