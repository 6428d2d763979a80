/*
 * Writes the transfer's input row sets into Excel workbooks described by ExcelOutputMeta,
 * producing one file per file meta, or one per group value when the file meta has a groupBy field,
 * and adds a row describing each written file to a result row set. execute hands each file meta to
 * buildWorkbook, which calls createFile; that picks the HSSF or XSSF format, builds the named
 * styles, fills each sheet segment by segment, and writes the workbook under a UUID file name.
 * Each sheet is then frozen, protected, sized and given drop-down validations. The instance fields
 * and the context carry state between these steps: group keys, record indexes, cell coordinates
 * and the position maps that join segments read. init must run before execute, because it sets up
 * the result columns and registers the result row set in outputData.
 */
package com.privera.easyetl.extend.transfer.excel.output;

import com.privera.easyetl.core.Context;
import com.privera.easyetl.core.EasyConstant;
import com.privera.easyetl.core.RowSet;
import com.privera.easyetl.core.Transfer;
import com.privera.easyetl.core.TransferBase;
import com.privera.easyetl.exception.TransferException;
import com.privera.easyetl.extend.transfer.excel.CellMeta;
import com.privera.easyetl.extend.transfer.excel.CellStyleMeta;
import com.privera.easyetl.extend.transfer.excel.ExcelFileMeta;
import com.privera.easyetl.extend.transfer.excel.SegmentMeta;
import com.privera.easyetl.extend.transfer.excel.SheetMeta;
import com.privera.easyetl.extend.transfer.excel.enums.DataType;
import com.privera.easyetl.extend.transfer.excel.enums.ExcelType;
import com.privera.easyetl.extend.transfer.excel.enums.SegmentType;
import com.privera.easyetl.utils.ExcelUtils;
import com.privera.easyetl.utils.UUIDUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.Data;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataValidation;
import org.apache.poi.ss.usermodel.DataValidationConstraint;
import org.apache.poi.ss.usermodel.DataValidationHelper;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellRangeAddressList;
import org.apache.poi.xssf.usermodel.XSSFDataValidation;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

@Data
public class ExcelOutput extends TransferBase implements Transfer {
    /**
     * Column names of the result row set; init registers them in this order and writeOutputData
     * fills all four for every written file.
     */
    public static final String FILE_SIZE = "fileSize";
    public static final String GROUP_BY = "groupBy";
    public static final String FILE_PATH = "filePath";
    public static final String FILE_NAME = "fileName";
    /**
     * 单元格样式map
     */
    private Map<String, CellStyle> styles = new HashMap<>();
    /**
     * Highest column index touched on the current sheet. getCell and createCell raise it, and
     * createSheet resets it to -1. autoColumnSize sizes columns 0 through this value, so -1 means
     * no column is auto-sized.
     */
    private Integer maxColIndex = -1;
    /**
     * Holds one row per written file. init places this same object in outputData, so rows added
     * during execute reach the following transfers.
     */
    private RowSet result = new RowSet();
    private ExcelOutputMeta meta;

    @Override
    public Map<String, RowSet> execute() throws TransferException {
        // Validation runs before any workbook is built, so invalid settings fail before any file
        // is written.
        super.validate();
        List<ExcelFileMeta> fileMetaList = meta.getFileMetaList();
        // Next result row number. It is shared across all file metas and their group files, so the
        // row appended by each addEmptyRow call is filled through setValue at the matching
        // position.
        AtomicInteger index = new AtomicInteger();
        if (!CollectionUtils.isEmpty(fileMetaList)) {
            for (ExcelFileMeta excelFileMeta : fileMetaList) {
                this.buildWorkbook(index, excelFileMeta);
            }
        }
        // Passes outputData, which holds the result row set registered in init, to the next
        // transfers; with no file metas, the result is empty but still passed on.
        return executeNextTrans(outputData);
    }

    /**
     * Without a groupBy field, the whole inputData becomes one file with a null group value. With
     * one, RowSet.groupBy splits the input, and every group produces its own file and its own
     * result row carrying the key.
     */
    private void buildWorkbook(AtomicInteger index, ExcelFileMeta fileMeta) {
        if (!StringUtils.isEmpty(fileMeta.getGroupBy())) {
            Map<Object, Map<String, RowSet>> groupRowSetMap = RowSet.groupBy(inputData, fileMeta.getGroupBy());
            groupRowSetMap.forEach((key, value) -> {
                // The group key goes into the context, so the file name expression can read it.
                this.context.put(fileMeta.getGroupBy(), key);
                String groupFilePath = this.createFile(fileMeta, value);
                this.writeOutputData(index, fileMeta, key, groupFilePath);
            });
        } else {
            String path = this.createFile(fileMeta, inputData);
            this.writeOutputData(index, fileMeta, null, path);
        }
    }

    /**
     * Appends a result row at position index; this relies on result having exactly index rows
     * beforehand. The file name is the evaluated name expression plus the enum name of the Excel
     * type, so "report" with xlsx gives "report.xlsx". The recorded path is the UUID-named file on
     * disk, so the two names differ. The size is read after the workbook has been written.
     */
    private void writeOutputData(AtomicInteger index, ExcelFileMeta fileMeta, Object groupBy, String fileFullPath) {
        result.addEmptyRow();
        result.setValue(index.get(), FILE_NAME, this.context.getValue(fileMeta.getName()) + "." + fileMeta.getExcelType().name());
        result.setValue(index.get(), FILE_PATH, fileFullPath);
        result.setValue(index.get(), FILE_SIZE, new File(fileFullPath).length());
        result.setValue(index.get(), GROUP_BY, groupBy);
        index.getAndIncrement();
    }

    /**
     * Only ExcelType.xls produces an HSSFWorkbook; any other type, including null, gives an
     * XSSFWorkbook.
     */
    private String createFile(ExcelFileMeta fileMeta, Map<String, RowSet> inputRowSet) {
        Workbook workbook = null;
        if (ExcelType.xls.equals(fileMeta.getExcelType())) {
            workbook = new HSSFWorkbook();
        } else {
            workbook = new XSSFWorkbook();
        }
        // A CellStyle belongs to the workbook that created it, so the style map is rebuilt for
        // every new workbook.
        this.initStyle(workbook);
        List<SheetMeta> sheetMetaList = fileMeta.getSheetMetaList();
        if (!CollectionUtils.isEmpty(sheetMetaList)) {
            // Counts the sheets created across all sheet metas of this workbook; createSheet
            // increments it after each sheet.
            AtomicInteger sheetIndex = new AtomicInteger();
            for (SheetMeta sheetMeta : sheetMetaList) {
                // A sheet meta with a groupBy field produces one sheet per group value instead of
                // a single sheet.
                if (!StringUtils.isEmpty(sheetMeta.getGroupBy())) {
                    this.createGroupBySheet(inputRowSet, workbook, sheetIndex, sheetMeta);
                } else {
                    this.createSheet(inputRowSet, workbook, sheetMeta, sheetIndex);
                }
            }
        }
        // Clears the styles before the next workbook can look them up. The cells already hold
        // their style objects, so writing afterwards is unaffected.
        this.styles.clear();
        return this.write2File(fileMeta, workbook);
    }

    /**
     * Groups only the row sets named by the sheet meta, or all inputs when it names none; a listed
     * name with no input maps to null. Each group's rows become the input of its own sheet.
     */
    private void createGroupBySheet(Map<String, RowSet> inputRowSet, Workbook workbook, AtomicInteger sheetIndex, SheetMeta sheetMeta) {
        String[] rowSet = sheetMeta.getRowSet();
        Map<Object, Map<String, RowSet>> groupRowSetMap = null;
        if (rowSet != null && rowSet.length > 0) {
            Map<String, RowSet> tempRowSet = new HashMap<>();
            for (String name : rowSet) {
                tempRowSet.put(name, inputRowSet.get(name));
            }
            groupRowSetMap = RowSet.groupBy(tempRowSet, sheetMeta.getGroupBy());
        } else {
            groupRowSetMap = RowSet.groupBy(inputRowSet, sheetMeta.getGroupBy());
        }
        for (Map.Entry<Object, Map<String, RowSet>> entry : groupRowSetMap.entrySet()) {
            // Puts the group key and a 1-based sheet number in the context, so a sheet name
            // expression can differ per group; for the third sheet, sheetIndex is 2 and the
            // context holds 3. If two groups evaluate to the same name, getSheet returns the
            // existing sheet and both write into it.
            this.context.put(sheetMeta.getGroupBy(), entry.getKey());
            this.context.put("sheetIndex", sheetIndex.get() + 1);
            this.createSheet(entry.getValue(), workbook, sheetMeta, sheetIndex);
        }
    }

    /**
     * Builds the path from the evaluated path expression, the platform separator, a UUID and the
     * type name, for example "/out" + "/" + uuid + ".xlsx". The directory must already exist, or
     * FileOutputStream fails with an IOException, which is rethrown as TransferException.
     * try-with-resources closes the stream in both cases.
     */
    private String write2File(ExcelFileMeta fileMeta, Workbook workbook) {
        String fullPath = this.context.getValue(fileMeta.getPath()).toString() + File.separator + UUIDUtils.uuid() + "." + fileMeta.getExcelType().name();
        try (FileOutputStream outputStream = new FileOutputStream(new File(fullPath))) {
            workbook.write(outputStream);
        } catch (IOException e) {
            throw new TransferException(e);
        }
        return fullPath;
    }

    private void createSheet(Map<String, RowSet> inputRowSet, Workbook workbook, SheetMeta sheetMeta, AtomicInteger sheetIndex) {
        // The sheet name is an expression evaluated in the context; an empty result stops the
        // transfer with a TransferException.
        String sheetName = this.context.getValue(sheetMeta.getName());
        if (StringUtils.isEmpty(sheetName)) {
            throw new TransferException("sheet \u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a");
        }
        Sheet sheet = this.getSheet(workbook, sheetName);
        // Resets the column tracking so that auto-sizing covers only columns written on this
        // sheet.
        this.maxColIndex = -1;
        // Positions are recorded only when some segment on this sheet is a join, because only join
        // segments read them.
        boolean recordPos = this.isRecordPos(sheetMeta);
        // Segments run in the map's iteration order. A join segment finds positions only for row
        // or col segments that ran before it on this sheet.
        for (SegmentMeta segmentMeta : sheetMeta.getSegments().values()) {
            this.createSegment(inputRowSet, workbook, sheet, recordPos, segmentMeta, sheetMeta);
        }
        // 冻结:
        this.freeze(sheet, sheetMeta);
        // 保护工作表(不能编辑):
        this.protectSheet(sheet, sheetMeta);
        // 触发列宽度自动适配
        this.autoColumnSize(sheet, sheetMeta);
        // 设置列宽度
        this.columnWidth(sheet, sheetMeta.getColumns());
        // 设置行高度
        this.rowHeight(sheet, sheetMeta.getRows());
        // 添加单元格的下拉列表选项
        this.addDataValidation(sheet, sheetMeta);
        // Incremented only after the sheet is complete, so the next group sheet sees the following
        // number in the context.
        sheetIndex.getAndIncrement();
    }

    /**
     * Uses the four-argument form only when both the leftmost column and the top row are set;
     * otherwise only the split positions are passed to POI.
     */
    private void freeze(Sheet sheet, SheetMeta sheetMeta) {
        FreezeMeta freeze = sheetMeta.getFreeze();
        if (freeze == null) {
            return;
        }
        if (freeze.getLeftmostColumn() != null && freeze.getTopRow() != null) {
            sheet.createFreezePane(freeze.getColSplit(), freeze.getRowSplit(), freeze.getLeftmostColumn(), freeze.getTopRow());
        } else {
            sheet.createFreezePane(freeze.getColSplit(), freeze.getRowSplit());
        }
    }

    /**
     * 添加单元格下拉选项<br>
     * inputRowSet需要满足如下要求:
     * <ul>
     *     <li>有且只有一列</li>
     *     <li>RowSet不能为null</li>
     * </ul>
     *
     * @param sheet     当前sheet
     * @param sheetMeta sheet的元数据
     */
    private void addDataValidation(Sheet sheet, SheetMeta sheetMeta) {
        // Looks up the list's row set in the full inputData rather than in the sheet's grouped
        // input, so the drop-down lists are the same in every group sheet.
        List<DataValidationMeta> dataValidations = sheetMeta.getDataValidations();
        if (!CollectionUtils.isEmpty(dataValidations)) {
            for (DataValidationMeta dataValidation : dataValidations) {
                RowSet rowSet = inputData.get(dataValidation.getRowSet());
                String[] datasource = this.getDataValidationArray(rowSet);
                this.createDataValidation(sheet, dataValidation, datasource);
            }
        }
    }

    /**
     * Builds an explicit list constraint over the cell range bounded by the configured start and
     * end rows and columns. The drop-down arrow flag is set to true for XSSF, with the error box
     * shown, and to false for HSSF. The empty-cell and prompt settings come straight from the
     * meta.
     */
    private void createDataValidation(Sheet sheet, DataValidationMeta validation, String[] datasource) {
        CellRangeAddressList cellRangeAddressList = new CellRangeAddressList(validation.getStartRowIndex(), validation.getEndRowIndex(), validation.getStartColIndex(), validation.endColIndex());
        DataValidationHelper helper = sheet.getDataValidationHelper();
        DataValidationConstraint constraint = helper.createExplicitListConstraint(datasource);
        DataValidation dataValidation = helper.createValidation(constraint, cellRangeAddressList);
        if (dataValidation instanceof XSSFDataValidation) {
            dataValidation.setSuppressDropDownArrow(true);
            dataValidation.setShowErrorBox(true);
        } else {
            dataValidation.setSuppressDropDownArrow(false);
        }
        dataValidation.setEmptyCellAllowed(validation.getEmptyCellAllowed()); // 数据允许为空
        dataValidation.setShowPromptBox(validation.getShowPromptBox()); // 显示提示信息
        dataValidation.createPromptBox(validation.getPromptBoxTitle(), validation.getPromptBoxContent()); //设置提示信息
        sheet.addValidationData(dataValidation);
    }

    /**
     * Turns a one-column row set into list entries via toString. Any other column count, or any
     * record with more or fewer than one value, throws TransferException with a 0-based record
     * number. A null value fails Spring's Assert, which throws IllegalArgumentException. An empty
     * row set gives an empty array.
     */
    private String[] getDataValidationArray(RowSet rowSet) {
        int size = rowSet.getColumns().size();
        if (size != 1) {
            throw new TransferException("DataValidation\u7ed3\u679c\u96c6\u8868\u5934\u6570\u91cf\u5fc5\u987b\u4e3a1");
        }
        List<String> list = new ArrayList<>();
        AtomicInteger rowIndex = new AtomicInteger();
        for (List<Object> row : rowSet.getRows()) {
            int rowNumber = rowIndex.getAndIncrement();
            int rowSize = row.size();
            if (rowSize != 1) {
                throw new TransferException("DataValidation\u7b2c[" + rowNumber + "]\u884c\u6570\u636e\u6570\u91cf\u5fc5\u987b\u4e3a1");
            }
            Object value = row.get(0);
            Assert.notNull(value, "DataValidation\u7b2c[" + rowNumber + "]\u884c\u7684\u503c\u4e0d\u80fd\u4e3anull");
            list.add(value.toString());
        }
        return list.toArray(new String[0]);
    }

    private void protectSheet(Sheet sheet, SheetMeta sheetMeta) {
        // Protection applies only when a non-empty password is set.
        if (!StringUtils.isEmpty(sheetMeta.getPassword())) {
            sheet.protectSheet(sheetMeta.getPassword());
            // On XSSF sheets, row and column formatting is unlocked, so users can still resize
            // rows and columns on a protected sheet.
            if (sheet instanceof XSSFSheet) {
                ((XSSFSheet) sheet).lockFormatRows(false);
                ((XSSFSheet) sheet).lockFormatColumns(false);
            }
        }
    }

    /**
     * 根据元数据信息自动调整列宽
     * @param sheet    sheet
     * @param sheetMeta sheet的元数据
     */
    private void autoColumnSize(Sheet sheet, SheetMeta sheetMeta) {
        // For every column from 0 to maxColIndex, checks whether any merged region spans it and,
        // if so, asks POI to include merged cells when sizing. For example, with maxColIndex 3 and
        // one region over columns 1–2, columns 1 and 2 are sized with merged cells and columns 0
        // and 3 without.
        if (sheetMeta.getAutoSizeColumn()) {
            for (int index = 0; index <= maxColIndex; index++) {
                List<CellRangeAddress> mergedRegions = sheet.getMergedRegions();
                AtomicBoolean useMergedCells = new AtomicBoolean(false);
                int finalIndex = index;
                mergedRegions.forEach(region -> {
                    int firstColumn = region.getFirstColumn();
                    int lastColumn = region.getLastColumn();
                    if (finalIndex >= firstColumn && finalIndex <= lastColumn) {
                        useMergedCells.set(true);
                    }
                });
                sheet.autoSizeColumn(index, useMergedCells.get());
            }
        }
    }

    /**
     * 设置行高
     * @param sheet sheet
     * @param rows  rows
     */
    private void rowHeight(Sheet sheet, List<RowHeightMeta> rows) {
        // Creates a row when the index has none yet; the height from ExcelUtils.getPixel is
        // narrowed to short, as Row.setHeight requires.
        if (!CollectionUtils.isEmpty(rows)) {
            rows.forEach(rowHeightMeta -> {
                Row row = this.getRow(sheet, rowHeightMeta.getRowIndex());
                if (row != null) {
                    row.setHeight(ExcelUtils.getPixel(rowHeightMeta.getHeight()).shortValue());
                }
            });
        }
    }

    /**
     * 设置列宽
     * @param sheet   sheet
     * @param columns columns
     */
    private void columnWidth(Sheet sheet, List<ColumnMeta> columns) {
        // Runs after autoColumnSize in createSheet, so an explicit width replaces the automatic
        // one for that column.
        if (!CollectionUtils.isEmpty(columns)) {
            columns.forEach(columnMeta -> sheet.setColumnWidth(columnMeta.colIndex(), ExcelUtils.getPixel(columnMeta.getWidth())));
        }
    }

    /**
     * 创建sheet中的单元格
     *
     * @param workbook    工作簿
     * @param sheet       工作表
     * @param recordPos   是否记录生成的位置信息
     * @param sheetMeta   工作表的元数据
     * @param segmentMeta 区域段的元数据
     * @throws TransferException 传输异常#
     */
    private void createSegment(Map<String, RowSet> inputRowSet, Workbook workbook, Sheet sheet, boolean recordPos, SegmentMeta segmentMeta, SheetMeta sheetMeta) throws TransferException {

        // A missing input row set throws before dispatch, even for once segments. Mode none
        // supports once, row, col and join; title writes column names; data writes raw values.
        // Other combinations write nothing.
        RowSet rowSet = this.getSegmentInputData(inputRowSet, segmentMeta);
        switch (segmentMeta.getSegmentMode()) {
            case none:
                switch (segmentMeta.getSegmentType()) {
                    case once:
                        this.createOnceCells(workbook, sheet, segmentMeta, rowSet);
                        break;
                    case row:
                        this.createRowCells(workbook, sheet, segmentMeta, rowSet, recordPos);
                        break;
                    case col:
                        this.createColCells(workbook, sheet, segmentMeta, rowSet, recordPos);
                        break;
                    case join:
                        this.createJoinCells(workbook, sheet, sheetMeta, segmentMeta, rowSet);
                        break;
                }
                break;

            case title:
                switch (segmentMeta.getSegmentType()) {
                    case row:
                        this.createRowCellsByTitle(workbook, sheet, segmentMeta, rowSet);
                        break;
                    case col:
                        this.createColCellsByTitle(workbook, sheet, segmentMeta, rowSet);
                        break;
                }
                break;
            case data:
                switch (segmentMeta.getSegmentType()) {
                    case row:
                        this.createRowCellsByData(workbook, sheet, segmentMeta, rowSet);
                        break;
                    case col:
                        this.createColCellsByData(workbook, sheet, segmentMeta, rowSet);
                        break;
                }
                break;
        }
    }

    /**
     * 按列循环创建一列
     *
     * @param sheet
     * @param segmentMeta
     * @param rowSet
     */
    private void createColCellsByData(Workbook workbook, Sheet sheet, SegmentMeta segmentMeta, RowSet rowSet) {
        // Writes the row set transposed: record i goes to column startCol+i and value j to row
        // startRow+j. With startRow 2 and startCol 1, the second value of the first record lands
        // at row 3, column 1. Values are read by position, and only the segment style applies.
        int startRow = segmentMeta.getStartRowIndex();
        int startCol = segmentMeta.startColIndex();
        // A negative start index means the segment has no fixed position, so nothing is written.
        if (startRow < 0 || startCol < 0) {
            return;
        }
        int rowSize = rowSet.size();
        int colSize = rowSet.getColumns().size();
        for (int rowIndex = 0; rowIndex < rowSize; rowIndex++) {
            for (int colIndex = 0; colIndex < colSize; colIndex++) {
                Object value = rowSet.getValue(rowIndex, colIndex);
                Row row = this.getRow(sheet, startRow + colIndex);
                Cell cell = this.getCell(row, startCol + rowIndex);
                this.setCellValue(cell, value, null);
                CellStyle style = this.getStyle(segmentMeta, null);
                cell.setCellStyle(style);
            }
        }
    }

    /**
     * 按行循环创建一行
     *
     * @param sheet
     * @param segmentMeta
     * @param rowSet
     */
    private void createRowCellsByData(Workbook workbook, Sheet sheet, SegmentMeta segmentMeta, RowSet rowSet) {
        int startRow = segmentMeta.getStartRowIndex();
        int startCol = segmentMeta.startColIndex();
        if (startRow < 0 || startCol < 0) {
            return;
        }
        // Record i goes to row startRow+i, with its values placed left to right from startCol.
        // colIndex is reset after each record, so every record starts in the same column.
        int size = rowSet.size();
        int colIndex = startCol;
        for (int index = 0; index < size; index++) {
            List<List<Object>> rowData = rowSet.getRows();
            List<Object> objects = rowData.get(index);
            Row row = this.getRow(sheet, startRow + index);
            for (Object object : objects) {
                Cell cell = this.getCell(row, colIndex++);
                // 设置单元格值
                this.setCellValue(cell, object, null);
                // 设置单元格样式
                CellStyle style = this.getStyle(segmentMeta, null);
                cell.setCellStyle(style);
            }
            colIndex = startCol;
        }
    }

    private void createColCellsByTitle(Workbook workbook, Sheet sheet, SegmentMeta segmentMeta, RowSet rowSet) {
        int startRow = segmentMeta.getStartRowIndex();
        int startCol = segmentMeta.startColIndex();
        if (startRow < 0 || startCol < 0) {
            return;
        }
        // Stacks the column names downward in column startCol. The loop stops once endRow (unless
        // -1) is at or below the current row: with startRow 2 and endRow 4, names go to rows 2 and
        // 3 only.
        List<String> names = rowSet.getColumns();
        for (String name : names) {
            if (segmentMeta.getEndRow() != -1 && segmentMeta.getEndRow() <= startRow) {
                return;
            }
            Row row = this.getRow(sheet, startRow++);
            Cell cell = this.getCell(row, startCol);
            CellStyle style = this.getStyle(segmentMeta, null);
            cell.setCellValue(name);
            cell.setCellStyle(style);
        }
    }

    private void createRowCellsByTitle(Workbook workbook, Sheet sheet, SegmentMeta segmentMeta, RowSet rowSet) {
        int startRow = segmentMeta.getStartRowIndex();
        int startCol = segmentMeta.startColIndex();
        if (startRow < 0 || startCol < 0) {
            return;
        }
        // Lays the column names out to the right along row startRow, stopping at endCol the same
        // way: with startCol 0 and endCol 2, names fill columns 0 and 1.
        List<String> names = rowSet.getColumns();
        for (String name : names) {
            if (segmentMeta.endCol() != -1 && segmentMeta.endCol() <= startCol) {
                return;
            }
            Row row = this.getRow(sheet, startRow);
            Cell cell = this.getCell(row, startCol++);
            CellStyle style = this.getStyle(segmentMeta, null);
            cell.setCellValue(name);
            cell.setCellStyle(style);
        }
    }

    /**
     * Places each record where a row recorded by the joinRowTarget segment meets a column recorded
     * by the joinColTarget segment. The lookup keys are the target segment's name plus this
     * record's join key, and createRowCells and createColCells store keys built the same way. With
     * target "dept" and a join field value A, the key is "dept_A".
     */
    private void createJoinCells(Workbook workbook, Sheet sheet, SheetMeta sheetMeta, SegmentMeta segmentMeta, RowSet rowSet) {
        int rowSize = rowSet.size();
        Map rowMap = this.getPosMap(sheetMeta.getSegmentMeta(segmentMeta.getJoinRowTarget()).getName() + SegmentMeta.POS_ROW_KEY);
        Map colMap = this.getPosMap(sheetMeta.getSegmentMeta(segmentMeta.getJoinColTarget()).getName() + SegmentMeta.POS_COL_KEY);
        Map<Integer, Integer> rowMap_colJoin = new HashMap<>(0);
        Map<Integer, Integer> colMap_rowJoin = new HashMap<>(0);
        for (int index = 0; index < rowSize; index++) {
            int row = 0;
            int col = 0;
            Integer rowInt = (Integer) rowMap.get(sheetMeta.getSegmentMeta(segmentMeta.getJoinRowTarget()).getName() + this.getJoinKey(rowSet, index, segmentMeta.getJoinRowField()));
            Integer colInt = (Integer) colMap.get(sheetMeta.getSegmentMeta(segmentMeta.getJoinColTarget()).getName() + this.getJoinKey(rowSet, index, segmentMeta.getJoinColField()));
            // When no recorded row matches and a start row is configured, rows are assigned per
            // column: the first record in a column goes to startRowIndex, and each later one goes
            // rowStep lower. With start 5 and step 2, three records in one column land on rows 5,
            // 7 and 9.
            if (rowInt == null && segmentMeta.getStartRowIndex() >= 0) {
                rowInt = rowMap_colJoin.get(colInt);
                if (rowInt == null) {
                    rowInt = segmentMeta.getStartRowIndex();
                }
                rowMap_colJoin.put(colInt, rowInt + segmentMeta.getRowStep());
            }
            // The same fallback for columns, keyed by the resolved row: records on one row take
            // startColIndex and then move colStep to the right each time.
            if (colInt == null && segmentMeta.startColIndex() >= 0) {
                colInt = colMap_rowJoin.get(rowInt);
                if (colInt == null) {
                    colInt = segmentMeta.startColIndex();
                }
                colMap_rowJoin.put(rowInt, colInt + segmentMeta.getColStep());

            }
            // A record whose row or column still cannot be resolved is skipped; its cells are not
            // written.
            if (rowInt == null || colInt == null) {
                continue;
            }
            row = rowInt;
            col = colInt;
            // Cells are offset from the resolved position. createCell replaces either coordinate
            // with the cell's own fixed index when that index is set.
            for (CellMeta cellMeta : segmentMeta.getCells()) {
                Object value = null;
                if (cellMeta.getField() != null) {
                    value = rowSet.getValue(index, cellMeta.getField());
                } else if (cellMeta.getTitle() != null) {
                    value = cellMeta.getTitle();
                }
                this.createCell(sheet, row + cellMeta.getRowOffset(), col + cellMeta.getColOffset(), value, segmentMeta,
                        cellMeta);
            }
        }
    }

    /**
     * 创建列单元格
     * <p>
     * 逐列生成,data字段取数. 用作一维列表的生成如:
     *
     * <table border="1px"><tbody><tr>
     *  <td>X</td>
     *  <td>...</td>
     *  <td>...</td>
     *  <td>...</td>
     *  <td>...</td>
     *  <td>...</td>
     * </tr></tbody></table>
     *
     * @param sheet       工作表
     * @param segmentMeta 区域的元数据
     * @param rowSet      区域的数据
     * @param recordPos   记录位置
     */
    private void createColCells(Workbook workbook, Sheet sheet, SegmentMeta segmentMeta, RowSet rowSet,
                                boolean recordPos) {
        // Each record occupies a block of colspanSum columns from startColIndex. A colStep above 1
        // replaces the computed width.
        int rowSize = rowSet.size();
        Map<Object, Object> posMap = this.getPosMap(segmentMeta.getName() + SegmentMeta.POS_COL_KEY);
        int colspanSum = this.getColspanSum(segmentMeta);
        if (segmentMeta.getColStep() > 1) {
            colspanSum = segmentMeta.getColStep();
        }
        for (int index = 0; index < rowSize; index++) {
            // 超出结束列时跳过
            if (index + segmentMeta.startColIndex() > segmentMeta.endCol() && segmentMeta.endCol() > -1) {
                continue;
            }
            int row = 0;
            int col = 0;
            // Exposes a 1-based record number as INDEX for value expressions.
            this.context.put(EasyConstant.INDEX, index + 1);
            for (CellMeta cellMeta : segmentMeta.getCells()) {
                Object value = null;
                if (cellMeta.getField() != null) {
                    value = rowSet.getValue(index, cellMeta.getField());
                } else {
                    if (cellMeta.getValue() == null) {
                        // A cell with no field and no value expression is skipped when both its
                        // row and column are fixed. Otherwise its title is repeated for every
                        // record at the cell's row, in that record's column block.
                        if (cellMeta.getRow() > -1 && cellMeta.colIndex() > -1) {
                            continue;
                        }
                        value = cellMeta.getTitle();
                        int titleRow = cellMeta.getRow();
                        int titleCol = index * colspanSum + cellMeta.getColOffset() + segmentMeta.startColIndex();
                        this.createCell(sheet, titleRow, titleCol, value, segmentMeta, cellMeta);
                        continue;
                    } else {
                        value = this.context.getValue(cellMeta.getValue());
                    }
                }
                row = cellMeta.getRowIndex();
                // For example, with startColIndex 1, colspanSum 2 and colOffset 1, record 3 lands
                // in column 3*2+1+1 = 8.
                col = index * colspanSum + cellMeta.getColOffset() + segmentMeta.startColIndex();
                this.createCell(sheet, row, col, value, segmentMeta, cellMeta);
            }
            // Stores the column of the last cell placed through the main path for this record; col
            // remains 0 if every cell was skipped or written as a title.
            if (recordPos) {
                posMap.put(segmentMeta.getName() + this.getJoinKey(rowSet, index, segmentMeta.getJoinColField()), col);
            }
        }
    }

    /**
     * 计算未指定列索引的单元格的总列数
     */
    private int getColspanSum(SegmentMeta segmentMeta) {
        // For cells without a fixed column, sums the colspans of the cells in each row and returns
        // the largest sum, never less than 1. With cells of colspan 2 and 1 on row 0 and one cell
        // of colspan 2 on row 1, the result is 3.
        int colspanSum = 1;
        Map<Integer, Integer> rowColspanMap = new HashMap<>();
        for (CellMeta cellMeta : segmentMeta.getCells()) {
            if (cellMeta.colIndex() > -1) {
                continue;
            }
            Integer colspan = rowColspanMap.get(cellMeta.getRow());
            if (colspan == null) {
                rowColspanMap.put(cellMeta.getRow(), cellMeta.getColspan());
                if (cellMeta.getColspan() > colspanSum) {
                    colspanSum = cellMeta.getColspan();
                }
                continue;
            }
            rowColspanMap.put(cellMeta.getRow(), cellMeta.getColspan() + colspan);
            if (cellMeta.getColspan() + colspan > colspanSum) {
                colspanSum = (cellMeta.getColspan() + colspan);
            }
        }
        return colspanSum;
    }

    /**
     * 按行循环创建
     * <p>
     * 逐行生成,data字段取数. 用作一维列表的生成如:
     *
     * <table border="1px"><tbody><tr>
     *   <td>XXXX</td>
     * </tr><tr>
     *   <td>...</td>
     * </tr><tr>
     *   <td>...</td>
     * </tr><tr>
     *   <td>...</td>
     * </tr></tbody></table>
     *
     * @param sheet       工作表
     * @param segmentMeta 区域的元数据
     * @param rowSet      区域的数据
     * @param recordPos   是否记录位置
     */
    private void createRowCells(Workbook workbook, Sheet sheet, SegmentMeta segmentMeta, RowSet rowSet,
                                boolean recordPos) {
        int rowSize = rowSet.size();
        Map<Object, Object> posMap = this.getPosMap(segmentMeta.getName() + SegmentMeta.POS_ROW_KEY);
        for (int index = 0; index < rowSize; index++) {
            int row = 0;
            int col = 0;
            // endRow of -1 or less means no limit. Otherwise records past endRow (1-based, as
            // startRow, so its own row is written) are skipped, but the loop still runs over all
            // of them.
            if (index + segmentMeta.getStartRowIndex() < segmentMeta.getEndRow() || segmentMeta.getEndRow() <= -1) {
                this.context.put(EasyConstant.INDEX, index + 1);
                // Called before the cells of the record, so their value expressions are evaluated
                // after it for this record.
                this.putRowDataToContext(rowSet, rowSet.getRow(index));
                for (CellMeta cellMeta : segmentMeta.getCells()) {
                    if (cellMeta.getRowIndex() > -1 && cellMeta.colIndex() > -1) {
                        continue;
                    }
                    Object value = null;
                    if (cellMeta.getField() != null) {
                        value = rowSet.getValue(index, cellMeta.getField());
                    } else if (cellMeta.getValue() != null) {
                        value = this.context.getValue(cellMeta.getValue());
                    }

                    row = index * cellMeta.getRowspan() + segmentMeta.getStartRowIndex();
                    col = cellMeta.colIndex();

                    this.createCell(sheet, row, col, value, segmentMeta, cellMeta);
                }
                if (recordPos) {
                    posMap.put(segmentMeta.getName() + this.getJoinKey(rowSet, index, segmentMeta.getJoinRowField()), row);
                }
            }
        }
        // INDEX is removed once all records are written, so later segments do not see a stale
        // record number.
        this.context.remove(EasyConstant.INDEX);
    }

    /**
     * Appends "_" and each field's value, so fields dept and grade with values A and 3 give
     * "_A_3". A null value appends "null". With no join fields it returns null, and concatenating
     * that to a segment name gives the name followed by "null".
     */
    private String getJoinKey(RowSet rowSet, int index, String[] joinFields) {
        if (joinFields == null || joinFields.length < 1) {
            return null;
        }
        StringBuilder joinKey = new StringBuilder();
        for (String joinField : joinFields) {
            Object value = rowSet.getValue(index, joinField);
            joinKey.append("_");
            joinKey.append(value);
        }
        return joinKey.toString();
    }

    /**
     * Creates the map on first use and keeps it in the context, so the segment that records
     * positions and the join segment that reads them share the same map.
     */
    private Map<Object, Object> getPosMap(String key) {
        Map<Object, Object> posMap = (Map) this.context.get(key);
        if (posMap == null) {
            posMap = new HashMap<>();
            this.context.put(key, posMap);
        }
        return posMap;
    }

    /**
     * 构建1个单元格
     *
     * @param sheet       工作表
     * @param segmentMeta 区域的元数据
     * @param rowSet      区域的数据
     * @throws TransferException 传输异常#
     */
    private void createOnceCells(Workbook workbook, Sheet sheet, SegmentMeta segmentMeta,
                                 RowSet rowSet) {
        List<CellMeta> cells = segmentMeta.getCells();
        // Only the first record is used: its values are put in the context under their column
        // names, so cell expressions can refer to them, and they stay there afterwards.
        if (rowSet.size() > 0) {
            List<String> columns = rowSet.getColumns();
            for (String column : columns) {
                this.context.put(column, rowSet.getValue(0, column));
            }
        }
        if (!CollectionUtils.isEmpty(cells)) {
            for (CellMeta cellMeta : cells) {
                Object value = this.getOnceValue(cellMeta, rowSet);
                createCell(sheet, cellMeta, value, segmentMeta);
            }
        }
    }

    /**
     * Places the cell only by its own fixed row and column indices.
     */
    private void createCell(Sheet sheet, CellMeta cellMeta, Object value,
                            SegmentMeta segmentMeta) {
        this.createCell(sheet, cellMeta.getRowIndex(), cellMeta.colIndex(), value, segmentMeta, cellMeta);
    }

    /**
     * Fixed cell indices override the computed ones. When rowspan or colspan is above 1, a merged
     * region is added; for row 2, column 3, rowspan 2 and colspan 3 it covers rows 2–3 and columns
     * 3–5. The style is copied to every cell in the region so that borders cover the whole area.
     */
    private void createCell(Sheet sheet, int rowIndex, int colIndex, Object value, SegmentMeta segmentMeta,
                            CellMeta cellMeta) {
        if (cellMeta.getRowIndex() > -1) {
            rowIndex = cellMeta.getRowIndex();
        }
        if (cellMeta.colIndex() > -1) {
            colIndex = cellMeta.colIndex();
        }
        Row row = this.getRow(sheet, rowIndex);
        maxColIndex = Math.max(maxColIndex, colIndex);
        Cell cell = this.getCell(row, colIndex);
        CellStyle style = this.getStyle(segmentMeta, cellMeta);
        if (cellMeta.getColspan() > 1 || cellMeta.getRowspan() > 1) {
            CellRangeAddress region = new CellRangeAddress(rowIndex, rowIndex + cellMeta.getRowspan() - 1, colIndex,
                    colIndex + cellMeta.getColspan() - 1);
            sheet.addMergedRegion(region);
            if (style != null) {
                this.setRegionStyle(sheet, region, style);
            }
        }
        // The 0-based row, the 1-based row number, the column index and its column letters go into
        // the context before the formula is evaluated, so a formula can refer to the cell's own
        // position. Only ROW_KEY and COL_KEY are removed afterwards.
        this.context.put(EasyConstant.ROW_KEY, rowIndex);
        this.context.put(EasyConstant.ROW_NUMBER_KEY, rowIndex + 1);
        this.context.put(EasyConstant.COL_KEY, colIndex);
        this.context.put(EasyConstant.COL_CHAR_KEY, ExcelUtils.int2Column(colIndex));
        if (!StringUtils.isEmpty(cellMeta.getFormula())) {
            cell.setCellFormula(this.context.getValue(cellMeta.getFormula()));
        }
        // A value is written only when the formula is null; a cell with a non-null formula, even
        // an empty one, gets no value.
        if (value != null && cellMeta.getFormula() == null) {
            this.setCellValue(cell, value, cellMeta);
        }
        if (style != null) {
            cell.setCellStyle(style);
        }
        this.context.remove(EasyConstant.ROW_KEY);
        this.context.remove(EasyConstant.COL_KEY);
    }

    /**
     * Null leaves the cell unchanged. Any Number is stored as a double, so Integer 5 becomes 5.0.
     * A Date becomes a date cell. A rich cell meta gets rich text. Everything else is written
     * through toString, and a null cell meta always uses the plain text path.
     */
    private void setCellValue(Cell cell, Object value, CellMeta cellMeta) {
        if (value == null) {
            return;
        }
        if (value instanceof Number) {
            cell.setCellValue(((Number) value).doubleValue());
        } else if (value instanceof Date) {
            cell.setCellValue((Date) value);
        } else if (cellMeta != null && cellMeta.getRich()) {
            cell.setCellValue(new HSSFRichTextString(value.toString()));
        } else {
            cell.setCellValue(value.toString());
        }
    }

    /**
     * Applies the style to every cell of the region, creating missing rows and cells, because a
     * merged region shows the borders of its covered cells.
     */
    private void setRegionStyle(Sheet sheet, CellRangeAddress region, CellStyle style) {
        if (style == null) {
            return;
        }
        // 循环区域的每一行, 设置样式
        for (int rowIndex = region.getFirstRow(); rowIndex <= region.getLastRow(); rowIndex++) {
            Row row = this.getRow(sheet, rowIndex);
            // 循环行中每一列设置样式
            for (int colIndex = region.getFirstColumn(); colIndex <= region.getLastColumn(); colIndex++) {
                Cell cell = this.getCell(row, colIndex);
                cell.setCellStyle(style);
            }
        }
    }

    /**
     * 根据单元格的元数据(styleExp,style),获取样式
     */
    private CellStyle getStyle(SegmentMeta segmentStyle, CellMeta cellStyle) {
        // Precedence: the cell's styleExp, then the segment's styleExp, then the cell's style,
        // then the segment's style. An expression's result is used as a style name. For example,
        // segment style "body" and cell style "head" give "head", unless a styleExp is set. An
        // unknown name returns null, and callers then leave the style unchanged.
        String styleExp = segmentStyle.getStyleExp();
        if (cellStyle != null && !StringUtils.isEmpty(cellStyle.getStyleExp())) {
            styleExp = cellStyle.getStyleExp();
        }
        String style = segmentStyle.getStyle();
        if (cellStyle != null && !StringUtils.isEmpty(cellStyle.getStyle())) {
            style = cellStyle.getStyle();
        }
        if (!StringUtils.isEmpty(styleExp)) {
            style = this.context.getValue(styleExp);
        }
        if (style != null) {
            return styles.get(style);
        }
        return null;
    }

    /**
     * Takes the static title first, then the field from the first record, then the context
     * expression. The DataType converter, when one is set, is applied to whichever value was
     * found, including null.
     */
    public Object getOnceValue(CellMeta cellMeta, RowSet rowSet) {
        // 静态值
        Object value = cellMeta.getTitle();
        // 数据导出对象
        if (value == null && !StringUtils.isEmpty(cellMeta.getField())) {
            value = rowSet.getValue(0, cellMeta.getField());
        }
        // 表达式
        if (value == null && !StringUtils.isEmpty(cellMeta.getValue())) {
            value = this.context.getValue(cellMeta.getValue());
        }
        DataType dataType = cellMeta.getDataType();
        if (dataType != null) {
            return dataType.converter(value);
        }
        return value;
    }

    /**
     * 获取cell对象
     *
     * @param row      行
     * @param colIndex 列
     * @return 单元格
     */
    private Cell getCell(Row row, int colIndex) {
        // Also raises maxColIndex, so cells written by data and title segments, which skip
        // createCell, still count for auto-sizing.
        Cell cell = row.getCell(colIndex);
        if (cell == null) {
            cell = row.createCell(colIndex);
        }
        maxColIndex = Math.max(maxColIndex, colIndex);
        return cell;
    }

    /**
     * 获取Row对象
     *
     * @param sheet    sheet页面
     * @param rowIndex 行索引
     * @return Row单元格
     */
    private Row getRow(Sheet sheet, int rowIndex) {
        Row row = sheet.getRow(rowIndex);
        if (row == null) {
            row = sheet.createRow(rowIndex);
        }
        return row;
    }

    /**
     * 获取Segment对应的rowset数据
     *
     * @param segmentMeta 区域的元数据
     * @return 区域中的数据结果集
     * @throws TransferException 传输异常
     */
    private RowSet getSegmentInputData(Map<String, RowSet> inputRowSet, SegmentMeta segmentMeta) throws TransferException {
        // Looks up the segment's input by the row set name configured on the segment; a missing
        // name aborts the whole execute with a TransferException.
        RowSet rowSet = inputRowSet.get(segmentMeta.getRowSet());
        if (rowSet == null) {
            throw new TransferException("\u672a\u627e\u5230\u540d\u79f0\u4e3a[" + segmentMeta.getRowSet() + "]\u7684\u6570\u636e\u8f93\u5165");
        }
        return rowSet;
    }

    /**
     * 判断当前工作表中是否有join类型的区域
     */
    private boolean isRecordPos(SheetMeta sheetMeta) {
        Map<String, SegmentMeta> segments = sheetMeta.getSegments();
        if (!CollectionUtils.isEmpty(segments)) {
            for (Map.Entry<String, SegmentMeta> entry : segments.entrySet()) {
                final SegmentMeta segmentMeta = entry.getValue();
                if (SegmentType.join.equals(segmentMeta.getSegmentType())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取sheet(如果没有则新建一个sheet)
     *
     * @param workbook  工作簿
     * @param sheetName 工作表名称
     * @return 工作表
     */
    private Sheet getSheet(Workbook workbook, String sheetName) {
        // Reuses an existing sheet of the same name, so several sheet metas or groups that
        // evaluate to one name write into one sheet.
        Sheet sheet = workbook.getSheet(sheetName);
        if (sheet == null) {
            sheet = workbook.createSheet(sheetName);
        }
        return sheet;
    }

    /**
     * Creates one CellStyle per CellStyleMeta in the given workbook, stored under the map key that
     * the style and styleExp settings refer to.
     */
    private void initStyle(Workbook workbook) {
        Map<String, CellStyleMeta> cellStyleMetas = meta.getCellStyleMetas();
        if (!CollectionUtils.isEmpty(cellStyleMetas)) {
            cellStyleMetas.forEach((key, meta) -> {
                CellStyle style = meta.create(workbook);
                this.styles.put(key, style);
            });
        }
    }

    @Override
    public void init(Context root) throws TransferException {
        // Runs the base initialisation with this meta, then prepares the result columns in a fixed
        // order and registers the result row set in outputData under the meta's name, which
        // execute later returns.
        super.init(root, this.meta);
        this.result.addColumns(FILE_NAME, FILE_PATH, FILE_SIZE, GROUP_BY);
        this.result.setName(meta.getName());
        outputData.put(meta.getName(), result);
    }
}
