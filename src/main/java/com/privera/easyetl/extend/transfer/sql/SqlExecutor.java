/*
 * Runs an ordered list of SQL statements against one named datasource for a single input row set,
 * then passes the results to the next transfers. execute takes the first input row set, or an
 * empty one. It fills any configured variable columns row by row, opens one connection, and sends
 * each SqlMeta through executeSql. executeSql splits on select versus execute, and then on once
 * versus byRow. Once-type selects produce new named row sets in outputData. ByRow selects and
 * select-key lookups write values into new columns of the input row set, at each row's position.
 * All statements share one connection, which is committed once at the end when autocommit is off
 * and is closed in the finally block.
 */
package com.privera.easyetl.extend.transfer.sql;

import com.privera.easyetl.config.ConnectionManager;
import com.privera.easyetl.core.Context;
import com.privera.easyetl.core.RowSet;
import com.privera.easyetl.core.Transfer;
import com.privera.easyetl.core.TransferBase;
import com.privera.easyetl.exception.TransferException;
import com.privera.easyetl.extend.variable.Variable;
import com.privera.easyetl.extend.variable.VariableMeta;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * The type Sql executor.
 *
 *
 */
public class SqlExecutor extends TransferBase implements Transfer {
    private static final Logger log = LoggerFactory.getLogger(SqlExecutor.class);
    //元数据
    private final SqlExecutorMeta meta;
    //输入数据
    private RowSet inputRowSet;

    /**
     * 构造函数
     *
     * @param meta 元数据
     */
    public SqlExecutor(SqlExecutorMeta meta) {
        this.meta = meta;
    }

    /**
     * Init.
     *
     *
     * @throws TransferException the transfer exception
     */
    @Override
    public void init(Context root) throws TransferException {
        super.init(root, meta);
    }

    /**
     * 执行
     *
     * @return 返回值
     * @throws TransferException
     */
    @Override
    public Map<String, RowSet> execute() throws TransferException {
        super.validate();
        // Only the first input is used when several arrive. With no input, the byRow paths loop
        // over zero rows.
        Collection<RowSet> values = inputData.values();
        if (!values.isEmpty()) {
            this.inputRowSet = values.iterator().next();
        } else {
            this.inputRowSet = new RowSet();
        }
        // Variable columns are added and filled before any statement runs.
        setVariables();
        Connection connection = null;
        try {
            // The transactional flag is requireTransaction and not readOnly. With the defaults
            // true/false it is true; readOnly true makes it false whatever requireTransaction
            // says.
            connection = ConnectionManager.getInstance().getConnection(context.root(), meta.getDatasource(), meta.getRequireTransaction() && !meta.getReadOnly());
            connection.setReadOnly(meta.getReadOnly());
            try {
                for (SqlMeta sqlMeta : meta.getSqls()) {
                    // The SQL text is built from the context once per SqlMeta, so byRow statements
                    // reuse one prepared text and only their parameters change per row.
                    String sql = sqlMeta.getSql(context);
                    log.info("sql:" + sql);
                    PreparedStatement stmt = connection.prepareStatement(sql);
                    PreparedStatement selectKeyStmt = null;
                    if (sqlMeta.getSelectKey() != null) {
                        // The select-key statement is prepared only when one is configured;
                        // otherwise it stays null and executeByRow just batches.
                        selectKeyStmt = connection.prepareStatement(sqlMeta.getSelectKey().getSql());
                    }
                    try {
                        executeSql(sqlMeta, stmt, selectKeyStmt);
                    } catch (Exception e) {
                        // Any failure, checked or not, becomes a TransferException and stops the
                        // remaining statements. The finally block still closes both statements.
                        throw new TransferException(e);
                    } finally {
                        stmt.close();
                        if (selectKeyStmt != null) {
                            selectKeyStmt.close();
                        }
                    }
                }
                // One commit covers all statements together; a plain connection in autocommit has
                // committed each one already.
                if (!connection.getAutoCommit()) {
                    // Reached only after every statement succeeded.
                    connection.commit();
                }
            } catch (SQLException e) {
                throw new TransferException(e);
            } finally {
                // Runs on success and on failure alike.
                if (!connection.isClosed()) {
                    connection.close();
                }
            }
        } catch (SQLException e) {
            throw new TransferException(e);
        }
        return executeNextTrans(outputData);
    }

    private void setVariables() {
        if (!CollectionUtils.isEmpty(meta.getVariables())) {
            for (VariableMeta variableMeta : meta.getVariables()) {
                // For each variable, in list order, a column named after it is added and then
                // filled with one value per row.
                List<List<Object>> rows = inputRowSet.getRows();
                inputRowSet.addColumns(variableMeta.getName());
                AtomicInteger index = new AtomicInteger();
                for (List<Object> row : rows) {
                    // The current row is handed to the context before each evaluation, and a fresh
                    // Variable is created per row.
                    putRowDataToContext(inputRowSet, row);
                    Variable variable = variableMeta.create();
                    // The counter follows the row's position, so row n's value lands at index n.
                    inputRowSet.setValue(index.getAndIncrement(), variableMeta.getName(), variable.getValue(context));
                }

            }
        }
    }

    protected void executeSql(SqlMeta sqlMeta, PreparedStatement stmt, PreparedStatement selectKeyStmt) throws SQLException, IOException {
        // A SQL type other than select or execute does nothing.
        switch (sqlMeta.getSqlType()) {
            case select:
                select(sqlMeta, stmt);
                break;
            case execute:
                execute(sqlMeta, stmt, selectKeyStmt);
                break;
            default:
                break;
        }
    }


    private void select(SqlMeta sqlMeta, PreparedStatement statement) throws SQLException {
        switch (sqlMeta.type()) {
            case byRow:
                selectByRow(sqlMeta, statement);
                break;
            case once:
                selectByOnce(sqlMeta, statement);
                break;
            default:
                break;
        }
    }

    private void selectByOnce(SqlMeta sqlMeta, PreparedStatement statement) throws SQLException {
        // An empty expression means always run. Otherwise the context must evaluate it to a
        // Boolean, and false skips the query.
        if (!StringUtils.isEmpty(sqlMeta.getExpression()) && !(boolean) getContext().getValue(sqlMeta.getExpression())) {
            return;
        }
        if (StringUtils.isEmpty(sqlMeta.getName())) {
            // The name is required because the result set is stored in outputData under it.
            throw new TransferException("单次执行的查询,name不能为空");
        }
        setParams(sqlMeta, statement);
        ResultSet resultSet = statement.executeQuery();
        try {
            processResultSet(sqlMeta, resultSet);
        } catch (Exception e) {
            throw new TransferException(e);
        } finally {
            // Closing the statement also closes its ResultSet. The caller closes the statement
            // again, which JDBC defines as having no effect.
            statement.close();
        }
    }


    private void selectByRow(SqlMeta sqlMeta, PreparedStatement statement) throws SQLException {
        if (StringUtils.isEmpty(sqlMeta.getField())) {
            // The field is required because each row's result is written into that column.
            throw new TransferException("按行执行的查询,field不能为空");
        }
        inputRowSet.addColumns(sqlMeta.getField());
        AtomicInteger index = new AtomicInteger(0);
        for (List<Object> row : inputRowSet.getRows()) {
            // Clears the previous row's values so a row never runs with stale parameters.
            statement.clearParameters();
            putRowDataToContext(inputRowSet, row);
            if (!StringUtils.isEmpty(sqlMeta.getExpression()) && !(boolean) getContext().getValue(sqlMeta.getExpression())) {
                // 跳过的行也要占用行号
                index.getAndIncrement();
                continue;
            }
            setParams(sqlMeta, statement);
            // Example: with rows 0,1,2 and row 1 skipped, row 2's result still goes to index 2,
            // and nothing is written for row 1.
            inputRowSet.setValue(index.getAndIncrement(), sqlMeta.getField(), findUnique(statement));
        }
    }
    /**
     * The first column of the first row, or null when there is none; an SQLException while
     * reading is thrown on, so the transfer fails and rolls back.
     */
    public Object findUnique(PreparedStatement statement) throws SQLException {
        Object result = null;
        ResultSet rset = statement.executeQuery();
        try {
            if (rset.next()) {
                result = rset.getObject(1);
            }
        } finally {
            // The result set is closed even when getObject throws.
            rset.close();
        }
        return result;
    }

    private void execute(SqlMeta sqlMeta, PreparedStatement statement, PreparedStatement selectKeyStmt) throws SQLException {
        switch (sqlMeta.type()) {
            case byRow:
                executeByRow(sqlMeta, statement, selectKeyStmt);
                break;
            case once:
                executeByOnce(sqlMeta, statement);
                break;
            default:
                break;
        }
    }

    private void executeByOnce(SqlMeta sqlMeta, PreparedStatement statement) throws SQLException {
        if (!StringUtils.isEmpty(sqlMeta.getExpression()) && !(boolean) getContext().getValue(sqlMeta.getExpression())) {
            return;
        }
        // Clearing before setting means no parameter from an earlier use carries over.
        statement.clearParameters();
        setParams(sqlMeta, statement);
        // Even one execution goes through the batch API, as a batch of one.
        statement.addBatch();
        statement.executeBatch();
    }

    private void executeByRow(SqlMeta sqlMeta, PreparedStatement statement, PreparedStatement selectKeyStmt) throws SQLException {
        AtomicInteger index = new AtomicInteger(0);
        for (List<Object> row : inputRowSet.getRows()) {
            statement.clearParameters();
            putRowDataToContext(inputRowSet, row);
            if (!StringUtils.isEmpty(sqlMeta.getExpression()) && !(boolean) getContext().getValue(sqlMeta.getExpression())) {
                // 跳过的行也要占用行号
                index.getAndIncrement();
                continue;
            }
            setParams(sqlMeta, statement);
            SelectKeyMeta selectKey = sqlMeta.getSelectKey();
            if (selectKey != null && selectKeyStmt != null) {
                // The statement runs at once rather than in the batch, so the key query after it
                // sees this row's change.
                statement.execute();
                // selectKeyStmt is given no parameters, so its SQL must need none.
                Object unique = findUnique(selectKeyStmt);
                inputRowSet.addColumns(selectKey.getField());
                // The value is written at index.get() and the index is incremented only
                // afterwards, so the key lands on the current row.
                inputRowSet.setValue(index.get(), selectKey.getField(), unique);
            } else {
                statement.addBatch();
            }
            index.getAndIncrement();
        }
        // Batched rows all run here after the loop. Example: three rows without a select key give
        // three parameter sets and one executeBatch call.
        statement.executeBatch();
    }

    private void processResultSet(SqlMeta sqlMeta, ResultSet resultSet) throws SQLException, IOException {
        // Each once-type select gets a fresh row set, named and keyed by the SqlMeta's name.
        RowSet rowSet = new RowSet();
        fillRowSetFromRs(rowSet, resultSet);
        rowSet.setName(sqlMeta.getName());
        outputData.put(sqlMeta.getName(), rowSet);
    }

    protected void setParams(SqlMeta sqlMeta, PreparedStatement statement) throws SQLException {
        List<Object> params = sqlMeta.getParams(context);
        if (!CollectionUtils.isEmpty(params)) {
            // JDBC parameters are numbered from 1. Example: params [a,b] become setObject(1,a) and
            // setObject(2,b). A null or empty list sets nothing.
            AtomicInteger index = new AtomicInteger(1);
            for (Object param : params) {
                int paramIndex = index.getAndIncrement();
                statement.setObject(paramIndex, param);
            }
        }
    }


    /**
     * Column names are the result metadata's labels (a column's alias) in column order; CLOB
     * columns are read into strings, and all others use getObject.
     */
    protected void fillRowSetFromRs(RowSet rowSet, ResultSet resultSet) throws SQLException, IOException {
        int colNum = resultSet.getMetaData().getColumnCount();
        for (int i = 1; i <= colNum; i++) {
            // All columns are added before any row, so each row's values line up with them by
            // position.
            rowSet.addColumns(resultSet.getMetaData().getColumnLabel(i));
        }
        while (resultSet.next()) {
            List row = new ArrayList();
            for (int i = 1; i <= colNum; i++) {
                int type = resultSet.getMetaData().getColumnType(i);
                switch (type) {
                    // Only Types.CLOB takes the reader path; NCLOB and every other type go through
                    // getObject.
                    case Types.CLOB:
                        row.add(getClobString(resultSet.getCharacterStream(i)));
                        break;
                    default:
                        row.add(resultSet.getObject(i));
                        break;
                }
            }
            rowSet.addRow(row);
        }
    }

    // Clob类型没办法直接获取值
    protected String getClobString(Reader reader) throws IOException {
        // A null reader yields an empty string. The text is read whole, line breaks included.
        if (reader == null)
            return "";
        BufferedReader br = new BufferedReader(reader);
        StringBuffer sb = new StringBuffer();
        // Reads in chunks of up to 1024 characters until read returns -1.
        char[] temp = new char[1024];
        int length;
        while ((length = br.read(temp)) != -1) {
            sb.append(temp, 0, length);
        }
        br.close();
        reader.close();
        return sb.toString();
    }

    @Override
    public SqlExecutorMeta getMeta() {
        return meta;
    }

    /**
     * Gets input row set.
     *
     * @return the input row set
     */
    public RowSet getInputRowSet() {
        return inputRowSet;
    }

    /**
     * Sets input row set.
     *
     * @param inputRowSet the input row set
     */
    public void setInputRowSet(RowSet inputRowSet) {
        this.inputRowSet = inputRowSet;
    }

    @Override
    public boolean equals(Object o) {
        // Equality uses meta and inputRowSet; canEqual lets a subclass refuse to equal a plain
        // SqlExecutor.
        if (o == this) return true;
        if (!(o instanceof SqlExecutor)) return false;
        final SqlExecutor other = (SqlExecutor) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$meta = this.getMeta();
        final Object other$meta = other.getMeta();
        if (this$meta == null ? other$meta != null : !this$meta.equals(other$meta)) return false;
        final Object this$inputRowSet = this.getInputRowSet();
        final Object other$inputRowSet = other.getInputRowSet();
        if (this$inputRowSet == null ? other$inputRowSet != null : !this$inputRowSet.equals(other$inputRowSet))
            return false;
        return true;
    }

    @Override
    protected boolean canEqual(Object other) {
        return other instanceof SqlExecutor;
    }

    @Override
    public int hashCode() {
        // Same scheme as equals. With both fields null the result is (1*59+43)*59+43 = 6061.
        final int PRIME = 59;
        int result = 1;
        final Object $meta = this.getMeta();
        result = result * PRIME + ($meta == null ? 43 : $meta.hashCode());
        final Object $inputRowSet = this.getInputRowSet();
        result = result * PRIME + ($inputRowSet == null ? 43 : $inputRowSet.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "SqlExecutor(meta=" + this.getMeta() + ", inputRowSet=" + this.getInputRowSet() + ")";
    }
}
