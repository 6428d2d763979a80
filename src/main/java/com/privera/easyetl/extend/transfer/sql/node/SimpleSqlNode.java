/*
 * Plain SQL segment that SqlMeta includes without evaluating any condition.
 */
package com.privera.easyetl.extend.transfer.sql.node;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class SimpleSqlNode extends SqlNode{

    public SimpleSqlNode(String sql) {
        super(sql);
    }
}
