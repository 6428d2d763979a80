/*
 * Registers Digester rules for a sql-exec transfer. The root element builds a SqlExecutorMeta, and
 * each select, insert, update or delete child builds a SqlMeta. Besides copying attributes, each
 * statement gets markup segment rules for its body and for nested if elements. Select statements
 * go to addSelect and the other three go to addExecute.
 */
package com.privera.easyetl.digester.module.transfer.sql;

import com.privera.easyetl.digester.markup.SetMarkupSegmentRule;
import com.privera.easyetl.digester.module.common.DefaultAbstractRulesModule;
import com.privera.easyetl.extend.transfer.sql.SqlExecutorMeta;
import com.privera.easyetl.extend.transfer.sql.SqlMeta;

public class SqlExecRulesModule extends DefaultAbstractRulesModule {

    final String SQL_EXEC_PATTERN  = TRANSFER_PATTERN + "/sql-exec";
    final String SELECT  = "select";
    final String INSERT  = "insert";
    final String UPDATE  = "update";
    final String DELETE  = "delete";
    final String ADD_SELECT  = "addSelect";
    final String ADD_EXECUTE  = "addExecute";

    @Override
    protected void configure() {

        forPattern(SQL_EXEC_PATTERN).createObject().ofType(SqlExecutorMeta.class).then().setProperties().then().setNext("addTransfer").withParameterType(SqlExecutorMeta.class);

        segment(SELECT,ADD_SELECT);
        segment(INSERT,ADD_EXECUTE);
        segment(UPDATE,ADD_EXECUTE);
        segment(DELETE,ADD_EXECUTE);


    }

    /**
     * For example, segment("insert", "addExecute") registers sql-exec/insert, sql-exec/insert/if
     * and sql-exec/insert/select-key, while the other statements get only the first two paths.
     */
    private void segment(String pattern, String method){
        SetMarkupSegmentRule simple = new SetMarkupSegmentRule("addSimple");
        SetMarkupSegmentRule condition = new SetMarkupSegmentRule("addCondition");
        forPattern(SQL_EXEC_PATTERN+"/"+pattern).createObject().ofType(SqlMeta.class).then().setProperties().then().addRule(simple).then().setNext( method).withParameterType(SqlMeta.class);
        // The if element creates no object, so while it is processed the top of the Digester stack
        // is still the enclosing SqlMeta.
        forPattern(SQL_EXEC_PATTERN+"/"+pattern+"/if").addRule(condition);
        if(INSERT.equals(pattern)){
            SetMarkupSegmentRule addSelectKey = new SetMarkupSegmentRule("addSelectKey");
            forPattern(SQL_EXEC_PATTERN+"/"+pattern+"/select-key").addRule(addSelectKey);
        }
    }

}
