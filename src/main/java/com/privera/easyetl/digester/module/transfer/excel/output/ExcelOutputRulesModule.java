/*
 * Registers Digester rules that turn excel-output markup into an ExcelOutputMeta and its nested
 * meta objects. Under the output element sit cell-style entries, each with an optional font, and
 * file entries. Each file holds sheets, a sheet holds column, freeze, row, segment and
 * data-validation children, and segments hold cells. Every matching element creates its object and
 * copies its attributes to same-named properties. When the element closes, the object is handed to
 * the object just below it on the Digester stack, which belongs to the enclosing element.
 */
package com.privera.easyetl.digester.module.transfer.excel.output;

import com.privera.easyetl.digester.module.common.DefaultAbstractRulesModule;
import com.privera.easyetl.extend.transfer.excel.CellMeta;
import com.privera.easyetl.extend.transfer.excel.CellStyleMeta;
import com.privera.easyetl.extend.transfer.excel.ExcelFileMeta;
import com.privera.easyetl.extend.transfer.excel.FontMeta;
import com.privera.easyetl.extend.transfer.excel.SegmentMeta;
import com.privera.easyetl.extend.transfer.excel.SheetMeta;
import com.privera.easyetl.extend.transfer.excel.output.ColumnMeta;
import com.privera.easyetl.extend.transfer.excel.output.DataValidationMeta;
import com.privera.easyetl.extend.transfer.excel.output.ExcelOutputMeta;
import com.privera.easyetl.extend.transfer.excel.output.FreezeMeta;
import com.privera.easyetl.extend.transfer.excel.output.RowHeightMeta;

public class ExcelOutputRulesModule extends DefaultAbstractRulesModule {


    private static final String EXCEL_OUTPUT_PATTERN = TRANSFER_PATTERN + "/excel-output";

    private static final String FILE_PATTERN = EXCEL_OUTPUT_PATTERN + "/file";

    private static final String SHEET_PATTERN = FILE_PATTERN + "/sheet";

    private static final String SEGMENT_PATTERN = SHEET_PATTERN + "/segment";


    @Override
    protected void configure() {

        // The ExcelOutputMeta pushed here is the object that addCellStyle and addFile are called
        // on when its child elements close.
        forPattern(EXCEL_OUTPUT_PATTERN).createObject().ofType(ExcelOutputMeta.class).then().setProperties().then().setNext("addTransfer").withParameterType(ExcelOutputMeta.class);
        // Cell styles are declared directly under excel-output, beside the file elements, not
        // inside a sheet.
        cellStyle();
        file();

    }


    private void file(){
        forPattern(FILE_PATTERN).createObject().ofType(ExcelFileMeta.class).then().setProperties().then().setNext("addFile").withParameterType(ExcelFileMeta.class);
        sheet();
    }


    private void sheet(){
        // Each child pattern below names a SheetMeta method: addColumn, setFreeze, addRow,
        // addSegment or addDataValidations. That method must accept the listed type, or the call
        // fails when the child element closes.
        forPattern(SHEET_PATTERN).createObject().ofType(SheetMeta.class).then().setProperties().then().setNext("addSheet").withParameterType(SheetMeta.class);
        column();
        freeze();
        row();
        segment();
        dataValidation();
    }


    private void segment(){
        forPattern(SEGMENT_PATTERN).createObject().ofType(SegmentMeta.class).then().setProperties().then().setNext("addSegment").withParameterType(SegmentMeta.class);
        cell();

    }

    private void cell(){
        forPattern(SEGMENT_PATTERN+"/cell").createObject().ofType(CellMeta.class).then().setProperties().then().setNext("addCell").withParameterType(CellMeta.class);

    }

    private void row(){
        // A row element yields a RowHeightMeta, which is passed to addRow.
        forPattern(SHEET_PATTERN+"/row").createObject().ofType(RowHeightMeta.class).then().setProperties().then().setNext("addRow").withParameterType(RowHeightMeta.class);
    }

    private void freeze(){
        forPattern(SHEET_PATTERN+"/freeze").createObject().ofType(FreezeMeta.class).then().setProperties().then().setNext("setFreeze").withParameterType(FreezeMeta.class);
    }

    private void dataValidation(){
        forPattern(SHEET_PATTERN+"/data-validation").createObject().ofType(DataValidationMeta.class).then().setProperties().then().setNext("addDataValidations").withParameterType(DataValidationMeta.class);
    }

    private void column(){
        forPattern(SHEET_PATTERN+"/column").createObject().ofType(ColumnMeta.class).then().setProperties().then().setNext("addColumn").withParameterType(ColumnMeta.class);
    }

    private void cellStyle(){
        forPattern(EXCEL_OUTPUT_PATTERN+"/cell-style").createObject().ofType(CellStyleMeta.class).then().setProperties().then().setNext("addCellStyle").withParameterType(CellStyleMeta.class);
        font();
    }

    private void font(){
        // The target of setFont is the CellStyleMeta of the enclosing cell-style element, and a
        // font placed anywhere else does not match this pattern.
        forPattern(EXCEL_OUTPUT_PATTERN+"/cell-style/font").createObject().ofType(FontMeta.class).then().setProperties().then().setNext("setFont").withParameterType(FontMeta.class);
    }





}
