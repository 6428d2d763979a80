/*
 * Holds the configuration a SqlExecutor reads: the transfer name, the datasource key, the readOnly
 * and requireTransaction flags, the ordered SqlMeta list and the variables. readOnly defaults to
 * false and requireTransaction to true, so by default statements run in a transaction that can
 * write. addSelect and addExecute stamp the SqlType onto a SqlMeta and append it, so the order of
 * those calls is the order in which the statements run. create builds an executor that keeps a
 * reference to this meta instance rather than a copy.
 */
package com.privera.easyetl.extend.transfer.sql;

import com.privera.easyetl.core.TransferBaseMeta;
import com.privera.easyetl.core.TransferMeta;
import com.privera.easyetl.extend.transfer.sql.enums.SqlType;
import com.privera.easyetl.extend.variable.VariableMeta;

import java.util.ArrayList;
import java.util.List;

/**
 * The type Sql executor meta.
 *
 *
 */
public class SqlExecutorMeta extends TransferBaseMeta implements TransferMeta {
    //名称
    private String name;
    //数据库链接
    private String datasource;
    //只读还是读写
    private Boolean readOnly = false;
    //是否需要事务
    protected Boolean requireTransaction = true;

    //sql集合
    private List<SqlMeta> sqls;
    //执行变量
    private List<VariableMeta> variables = new ArrayList<>();

    /**
     * 构造函数
     */
    public SqlExecutorMeta() {
        // Starts with an empty list so addSelect and addExecute can append at once.
        this.sqls = new ArrayList<>();
    }

    /**
     * 添加一个查询
     *
     * @param meta 元数据
     */
    public void addSelect(SqlMeta meta) {
        // Overwrites any SqlType already set on the given meta before appending it.
        meta.setSqlType(SqlType.select);
        sqls.add(meta);
    }

    /**
     * 添加一个执行
     *
     * @param meta 执行的元数据
     */
    public void addExecute(SqlMeta meta) {
        // Like addSelect but marks the SqlMeta as execute. Adding the same instance twice appends
        // it twice, with the last type winning for both entries.
        meta.setSqlType(SqlType.execute);
        sqls.add(meta);
    }

    /**
     * 添加一个变量
     *
     * @param variable 表达式
     */
    public void addVariable(VariableMeta variable) {
        // Variables are evaluated in insertion order, each adding its own column.
        variables.add(variable);
    }

    /**
     * 创建一个控件实例
     *
     * @return the sql executor
     */
    @Override
    public SqlExecutor create() {
        // Each call returns a new SqlExecutor bound to this same meta, so later changes here are
        // seen by every executor created from it.
        return new SqlExecutor(this);
    }

    @Override
    public String getName() {
        return this.name;
    }

    /**
     * Gets datasource.
     *
     * @return the datasource
     */
    public String getDatasource() {
        return datasource;
    }

    /**
     * Gets read only.
     *
     * @return the read only
     */
    public Boolean getReadOnly() {
        // SqlExecutor unboxes this value, so it must not be set to null.
        return readOnly;
    }

    /**
     * Gets require transaction.
     *
     * @return the require transaction
     */
    public Boolean getRequireTransaction() {
        // Also unboxed by SqlExecutor when it picks the connection, so null is not allowed.
        return requireTransaction;
    }

    /**
     * Gets sqls.
     *
     * @return the sqls
     */
    public List<SqlMeta> getSqls() {
        // Returns the live list, not a copy, so appending to it adds statements too.
        return sqls;
    }

    /**
     * Gets variables.
     *
     * @return the variables
     */
    public List<VariableMeta> getVariables() {
        return variables;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sets datasource.
     *
     * @param datasource the datasource
     */
    public void setDatasource(String datasource) {
        this.datasource = datasource;
    }

    /**
     * Sets read only.
     *
     * @param readOnly the read only
     */
    public void setReadOnly(Boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * Sets require transaction.
     *
     * @param requireTransaction the require transaction
     */
    public void setRequireTransaction(Boolean requireTransaction) {
        this.requireTransaction = requireTransaction;
    }

    /**
     * Sets sqls.
     *
     * @param sqls the sqls
     */
    public void setSqls(List<SqlMeta> sqls) {
        // Replaces the whole list. addSelect and addExecute need it to be non-null.
        this.sqls = sqls;
    }

    /**
     * Sets variables.
     *
     * @param variables the variables
     */
    public void setVariables(List<VariableMeta> variables) {
        // Replaces the variable list. A null list is accepted, since SqlExecutor checks with
        // CollectionUtils.isEmpty.
        this.variables = variables;
    }

    @Override
    public boolean equals(Object o) {
        // All six fields take part, so two metas with equal lists of equal SqlMeta and
        // VariableMeta entries are equal.
        if (o == this) return true;
        if (!(o instanceof SqlExecutorMeta)) return false;
        final SqlExecutorMeta other = (SqlExecutorMeta) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$readOnly = this.getReadOnly();
        final Object other$readOnly = other.getReadOnly();
        if (this$readOnly == null ? other$readOnly != null : !this$readOnly.equals(other$readOnly)) return false;
        final Object this$requireTransaction = this.getRequireTransaction();
        final Object other$requireTransaction = other.getRequireTransaction();
        if (this$requireTransaction == null ? other$requireTransaction != null : !this$requireTransaction.equals(other$requireTransaction))
            return false;
        final Object this$name = this.getName();
        final Object other$name = other.getName();
        if (this$name == null ? other$name != null : !this$name.equals(other$name)) return false;
        final Object this$datasource = this.getDatasource();
        final Object other$datasource = other.getDatasource();
        if (this$datasource == null ? other$datasource != null : !this$datasource.equals(other$datasource))
            return false;
        final Object this$sqls = this.getSqls();
        final Object other$sqls = other.getSqls();
        if (this$sqls == null ? other$sqls != null : !this$sqls.equals(other$sqls)) return false;
        final Object this$variables = this.getVariables();
        final Object other$variables = other.getVariables();
        if (this$variables == null ? other$variables != null : !this$variables.equals(other$variables)) return false;
        return true;
    }

    @Override
    protected boolean canEqual(Object other) {
        // Lets a subclass that overrides canEqual refuse equality with a plain SqlExecutorMeta.
        return other instanceof SqlExecutorMeta;
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields in the same order as equals, so equal metas give equal
        // hashes. Each null field contributes 43.
        final int PRIME = 59;
        int result = 1;
        final Object $readOnly = this.getReadOnly();
        result = result * PRIME + ($readOnly == null ? 43 : $readOnly.hashCode());
        final Object $requireTransaction = this.getRequireTransaction();
        result = result * PRIME + ($requireTransaction == null ? 43 : $requireTransaction.hashCode());
        final Object $name = this.getName();
        result = result * PRIME + ($name == null ? 43 : $name.hashCode());
        final Object $datasource = this.getDatasource();
        result = result * PRIME + ($datasource == null ? 43 : $datasource.hashCode());
        final Object $sqls = this.getSqls();
        result = result * PRIME + ($sqls == null ? 43 : $sqls.hashCode());
        final Object $variables = this.getVariables();
        result = result * PRIME + ($variables == null ? 43 : $variables.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Includes the full sqls and variables lists through their own toString.
        return "SqlExecutorMeta(name=" + this.getName() + ", datasource=" + this.getDatasource() + ", readOnly=" + this.getReadOnly() + ", requireTransaction=" + this.getRequireTransaction() + ", sqls=" + this.getSqls() + ", variables=" + this.getVariables() + ")";
    }
}
