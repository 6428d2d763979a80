/*
 * Lombok data holder for four integer freeze-pane settings, all null by default.
 */
package com.privera.easyetl.extend.transfer.excel.output;

import lombok.Data;

@Data
public class FreezeMeta {

    private Integer colSplit;

    private Integer rowSplit;

    private Integer leftmostColumn;

    private Integer topRow;

}
