/*
 * Builds the object tree for an excel-input transfer from configuration markup by registering
 * Digester rules for each nesting level: input, file, sheet, segment and cell. Each matching
 * element creates its meta object and copies its attributes onto it. When the element closes, the
 * object is passed to the enclosing element's object through the named add method, so a child is
 * attached only after its own children are. configure reaches every level through the chained
 * private helpers.
 */
package com.privera.easyetl.digester.module.transfer.excel.input;

import com.privera.easyetl.digester.module.common.DefaultAbstractRulesModule;
import com.privera.easyetl.extend.transfer.excel.CellMeta;
import com.privera.easyetl.extend.transfer.excel.ExcelFileMeta;
import com.privera.easyetl.extend.transfer.excel.SegmentMeta;
import com.privera.easyetl.extend.transfer.excel.SheetMeta;
import com.privera.easyetl.extend.transfer.excel.input.ExcelInputMeta;

public class ExcelInputRulesModule extends DefaultAbstractRulesModule {

    private static final String EXCEL_INPUT_PATTERN = TRANSFER_PATTERN + "/excel-input";
    private static final String FILE_PATTERN = EXCEL_INPUT_PATTERN + "/file";
    private static final String SHEET_PATTERN = FILE_PATTERN + "/sheet";



    @Override
    protected void configure() {
        forPattern(EXCEL_INPUT_PATTERN).createObject().ofType(ExcelInputMeta.class).then().setProperties().then().setNext("addTransfer").withParameterType(ExcelInputMeta.class);
        file();
    }


    private void file(){

        // The attribute "match" is stored in the matchStr property, while other attributes map to
        // properties of the same name.
        forPattern(FILE_PATTERN).createObject().ofType(ExcelFileMeta.class).then().setProperties().addAlias("match").forProperty("matchStr").then().setNext("addFile").withParameterType(ExcelFileMeta.class);
        sheet();
    }


    private void sheet(){

        forPattern(SHEET_PATTERN).createObject().ofType(SheetMeta.class).then().setProperties().then().setNext("addSheet").withParameterType(SheetMeta.class);
        segment();
    }


    private void segment(){

        forPattern(SHEET_PATTERN+"/segment").createObject().ofType(SegmentMeta.class).then().setProperties().then().setNext("addSegment").withParameterType(SegmentMeta.class);
        cell();
    }

    private void cell(){

        forPattern(SHEET_PATTERN+"/segment/cell").createObject().ofType(CellMeta.class).then().setProperties().then().setNext("addCell").withParameterType(CellMeta.class);

    }

}
