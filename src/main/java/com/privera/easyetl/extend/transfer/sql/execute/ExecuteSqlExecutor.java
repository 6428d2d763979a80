/*
 * Runs a non-query statement as a JDBC batch, either once with the current context or once for
 * each row of the first input row set, binding parameters through the inherited setParams.
 */
package com.privera.easyetl.extend.transfer.sql.execute;

import com.privera.easyetl.core.RowSet;
import com.privera.easyetl.extend.transfer.sql.SqlExecutor;
import com.privera.easyetl.extend.transfer.sql.SqlExecutorMeta;
import com.privera.easyetl.extend.transfer.sql.SqlMeta;
import com.privera.easyetl.extend.transfer.sql.enums.SqlExecuteType;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

/**
 * 对于非select sql
 */
public class ExecuteSqlExecutor extends SqlExecutor {

    private RowSet inputRowSet;


    public ExecuteSqlExecutor(SqlExecutorMeta meta) {
        super(meta);
    }

    @Override
    protected void executeSql(SqlMeta sqlMeta, PreparedStatement stmt, PreparedStatement selectKeyStmt) throws SQLException {
        Collection<RowSet> values = inputData.values();
        if (!values.isEmpty()) {
            // Only the first row set in inputData is used; when inputData is empty, the field
            // keeps any row set from an earlier call.
            inputRowSet = values.iterator().next();
        }

        if (SqlExecuteType.byRow.equals(sqlMeta.type())) {
            for (List<Object> row : inputRowSet.getRows()) {
                // Clearing parameters and putting the row into the context before binding gives
                // each batch entry that row's values, and all entries run in one executeBatch.
                stmt.clearParameters();
                putRowDataToContext(inputRowSet, row);
                setParams(sqlMeta, stmt);
                stmt.addBatch();
            }
            stmt.executeBatch();
        } else {
            stmt.clearParameters();
            setParams(sqlMeta, stmt);
            stmt.addBatch();
            stmt.executeBatch();
        }
    }
}
