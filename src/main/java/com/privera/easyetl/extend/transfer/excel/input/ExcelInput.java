/*
 * Reads Excel workbooks into named row sets and hands them to the next transfer. init takes the
 * file list from the root context and stores it in the meta. execute then opens each file and
 * picks the ExcelFileMeta rules whose patterns match its name, and each rule picks sheets by
 * index, name pattern or index range. Every segment of a picked sheet is read row by row or column
 * by column through readCells, which resolves each cell's value and appends one row per step.
 * Results collect in outputRowSetMap, keyed by row set name, while the context holds the current
 * file, sheet, row and column.
 */
package com.privera.easyetl.extend.transfer.excel.input;

import com.privera.easyetl.core.Context;
import com.privera.easyetl.core.EasyConstant;
import com.privera.easyetl.core.RowSet;
import com.privera.easyetl.core.Transfer;
import com.privera.easyetl.core.TransferBase;
import com.privera.easyetl.exception.TransferException;
import com.privera.easyetl.extend.transfer.excel.CellMeta;
import com.privera.easyetl.extend.transfer.excel.ExcelFileMeta;
import com.privera.easyetl.extend.transfer.excel.FileMeta;
import com.privera.easyetl.extend.transfer.excel.SegmentMeta;
import com.privera.easyetl.extend.transfer.excel.SheetMeta;
import com.privera.easyetl.utils.ExcelUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.Data;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellValue;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellRangeAddress;
import org.springframework.util.CollectionUtils;

/**
 * Excel 输入
 */
@Data
public class ExcelInput extends TransferBase implements Transfer {

    /**
     * Configuration this transfer reads; ExcelInputMeta.create sets it, and init gives it the file
     * list.
     */
    private ExcelInputMeta meta;

    /**
     * Output of one execute call, keyed by row set name, filled across all files and sheets of
     * that call.
     */
    private Map<String, RowSet> outputRowSetMap;

    @Override
    public Map<String, RowSet> execute() throws TransferException {
        super.validate();
        // Rebuilt on each run so row sets from an earlier execute are not carried over.
        this.outputRowSetMap = new HashMap<>();
        List<FileMeta> files = meta.getFiles();
        for (FileMeta file : files) {
            // The file name is set before matching, so anything that reads the context while this
            // file is processed sees it.
            context.put(EasyConstant.FILE_NAME, file.getName());
            List<ExcelFileMeta> fileMetas = getFileByMatch(file.getName());
            // A file that matches no ExcelFileMeta aborts the whole run, so files after it are not
            // read.
            if (CollectionUtils.isEmpty(fileMetas)) {
                throw new TransferException("匹配文件失败,无文件符合导入条件");
            }
            // The stream and workbook close when the block ends; every matching ExcelFileMeta
            // reads the same open workbook, so one file can feed several configurations.
            try (FileInputStream stream = new FileInputStream(file.getPath());
                 Workbook workbook = WorkbookFactory.create(stream)) {
                for (ExcelFileMeta fileMeta : fileMetas) {
                    processWorkbook(workbook, fileMeta);
                }
            } catch (IOException e) {
                // I/O failures while opening or reading the file are rethrown wrapped in
                // TransferException.
                throw new TransferException(e);
            }
        }
        // The collected row sets are passed to executeNextTrans, and its result is returned.
        return executeNextTrans(outputRowSetMap);
    }

    /**
     * 处理工作簿
     *
     * @param workbook 工作簿
     * @param fileMeta 文件元数据.
     */
    private void processWorkbook(Workbook workbook, ExcelFileMeta fileMeta) {
        List<SheetMeta> sheetMetaList = fileMeta.getSheetMetaList();
        // A file meta without sheet rules contributes nothing.
        if (CollectionUtils.isEmpty(sheetMetaList)) return;
        int numberOfSheets = workbook.getNumberOfSheets();
        // Each SheetMeta scans every sheet, so a sheet matched by two SheetMetas is read twice,
        // once per rule.
        for (SheetMeta sheetMeta : sheetMetaList) {
            for (int sheetIndex = 0; sheetIndex < numberOfSheets; sheetIndex++) {
                Sheet sheet = workbook.getSheetAt(sheetIndex);
                if (!isMatchSheet(sheet, sheetIndex, sheetMeta)) continue;
                processSheet(sheetMeta, sheet, sheetIndex);
            }
        }

    }

    /**
     * 处理工作表
     *
     * @param sheetMeta  工作表元数据
     * @param sheet      工作表
     * @param sheetIndex 工作表索引
     */
    private void processSheet(SheetMeta sheetMeta, Sheet sheet, int sheetIndex) {
        // The sheet name goes into the context before segments are read, even when the sheet has
        // no segments.
        context.put(EasyConstant.SHEET_NAME, sheet.getSheetName());
        // Results are collected per sheet first: if two segments in one sheet share a row set
        // name, only the later one's rows remain here.
        Map<String, RowSet> sheetResult = new HashMap<>();
        Collection<SegmentMeta> values = sheetMeta.getSegments().values();
        if (CollectionUtils.isEmpty(values)) return;
        for (SegmentMeta segmentMeta : values) {
            RowSet rowSet = processSegment(sheet, segmentMeta);
            sheetResult.put(segmentMeta.getRowSet(), rowSet);
        }
        // Merges into the run-wide map: the first sheet to produce a name stores its RowSet, and
        // later sheets or files are folded into it with putAll.
        sheetResult.forEach((key, value) -> {
            RowSet rowSet = outputRowSetMap.get(key);
            if (rowSet == null) {
                outputRowSetMap.put(key, value);
            } else {
                rowSet.putAll(value);
            }
        });

    }

    /**
     * 处理段
     *
     * @param sheet       工作表
     * @param segmentMeta 段元数据
     * @return {@link RowSet}
     */
    private RowSet processSegment(Sheet sheet, SegmentMeta segmentMeta) {
        RowSet rowSet = new RowSet();
        rowSet.setName(segmentMeta.getRowSet());
        List<CellMeta> cellMetas = segmentMeta.getCells();
        // A segment must list cells; their field names become the columns, in the same order that
        // readCells adds values.
        if (CollectionUtils.isEmpty(cellMetas)) {
            throw new TransferException("[" + segmentMeta.getRowSet() + "]未维护单元格信息");
        }
        List<String> columns = cellMetas.stream().map(CellMeta::getField).collect(Collectors.toList());
        rowSet.setColumns(columns);
        // Row segments step down the rows; column segments step across the columns.
        switch (segmentMeta.getSegmentType()) {
            case row:
                processRow(sheet, segmentMeta, rowSet);
                break;
            case col:
                processCol(sheet, segmentMeta, rowSet);
                break;
            default:
                break;
        }
        return rowSet;
    }

    /**
     * 列处理流程
     *
     * @param sheet       工作表
     * @param segmentMeta 段元数据
     * @param rowSet      行集
     */
    private void processCol(Sheet sheet, SegmentMeta segmentMeta, RowSet rowSet) {
        int startColIndex = segmentMeta.startColIndex();
        // A negative start column skips the segment silently, whereas processRow throws in that
        // case.
        if (startColIndex < 0) return;
        // The upper bound is one past the widest row's last cell; on a sheet with no cells it is
        // -1 and the loop does not run.
        int maxColIndex = getMaxColIndex(sheet);
        for (int colIndex = startColIndex; colIndex < maxColIndex; colIndex += segmentMeta.getColStep()) {
            // endCol is inclusive: with start 0, step 1 and endCol 3, columns 0 to 3 are read; -1
            // means no end.
            if (segmentMeta.endCol() != -1 && colIndex > segmentMeta.endCol()) break;
            readCells(sheet, rowSet, segmentMeta, colIndex, -1);
        }
    }

    /**
     * 获取最大列数
     *
     * @param sheet 工作表
     * @return int
     */
    private int getMaxColIndex(Sheet sheet) {
        // getLastCellNum is one past a row's last cell index, or -1 for a row without cells, so
        // the result is an exclusive bound: if the widest row uses columns A to E, the result is
        // 5.
        int maxColIndex = -1;
        int lastRowNum = sheet.getLastRowNum();
        for (int rowIndex = 0; rowIndex <= lastRowNum; rowIndex++) {
            Row row = sheet.getRow(rowIndex);
            if (row == null) continue;
            short lastCellNum = row.getLastCellNum();
            maxColIndex = Math.max(maxColIndex, lastCellNum);
        }
        return maxColIndex;
    }

    /**
     * 行处理流程
     *
     * @param sheet       工作表
     * @param segmentMeta 段元数据
     * @param rowSet      行集
     */
    private void processRow(Sheet sheet, SegmentMeta segmentMeta, RowSet rowSet) {
        Integer startRowIndex = segmentMeta.getStartRowIndex();
        // A negative start row is treated as missing and fails the transfer.
        if (startRowIndex < 0) {
            throw new TransferException("[" + segmentMeta.getRowSet() + "]startRow不能为空");
        }
        int lastRowNum = sheet.getLastRowNum();
        for (int rowIndex = startRowIndex; rowIndex <= lastRowNum; rowIndex += segmentMeta.getRowStep()) {
            // endRow is exclusive: with start 1, step 1 and endRow 4, rows 1, 2 and 3 are read; -1
            // reads to the last row.
            if (segmentMeta.getEndRow() != -1 && rowIndex >= segmentMeta.getEndRow()) {
                break;
            }
            readCells(sheet, rowSet, segmentMeta, -1, rowIndex);
        }
    }

    /**
     * 读单元格
     *
     * @param sheet       工作表
     * @param rowSet      行集
     * @param segmentMeta 段元数据
     * @param colIndex    列索引
     * @param rowIndex    行索引
     */
    private void readCells(Sheet sheet, RowSet rowSet, SegmentMeta segmentMeta, int colIndex, int rowIndex) {
        // Records whether any cell read straight from the sheet had a value; merged, default and
        // fixed values do not count, so a blank line is dropped even when defaults would fill it.
        boolean isAllNull = true;
        List<Object> rows = new ArrayList<>();
        for (CellMeta cellMeta : segmentMeta.getCells()) {
            // The iterated axis is scaled by span and shifted by offset, e.g. column 2 with
            // colspan 2 and colOffset 1 reads column 5; the other axis arrives as -1, giving -span
            // + offset.
            int col = colIndex * cellMeta.getColspan() + cellMeta.getColOffset();
            int row = rowIndex * cellMeta.getRowspan() + cellMeta.getRowOffset();
            // A fixed column or row (> -1) on the cell replaces the computed one.
            col = cellMeta.colIndex() > -1 ? cellMeta.colIndex() : col;
            row = cellMeta.getRow() > -1 ? cellMeta.getRow() : row;
            // The position is published before any value is resolved, so default and fixed value
            // expressions evaluated by the context see the current cell; ROW_NUMBER_KEY is
            // 1-based.
            context.put(EasyConstant.ROW_KEY, row);
            context.put(EasyConstant.ROW_NUMBER_KEY, row + 1);
            context.put(EasyConstant.COL_KEY, col);
            context.put(EasyConstant.COL_CHAR_KEY, ExcelUtils.int2Column(col));
            Object value = getCellValue(sheet, row, col);
            if (value != null) isAllNull = false;
            // Fallback order is the raw cell, then the merged region when enabled, then the
            // default expression; a fixed value expression always wins, and the data type
            // converter runs last on whatever remains, including null.
            if (cellMeta.getMergedRegion() && value == null) {
                value = getValueFromMergedRegion(sheet, col, row);
            }
            if (value == null && cellMeta.getDefaultValue() != null) {
                value = context.getValue(cellMeta.getDefaultValue());
            }
            if (cellMeta.getValue() != null) {
                value = context.getValue(cellMeta.getValue());
            }
            if (cellMeta.getDataType() != null) {
                value = cellMeta.getDataType().converter(value);
            }
            rows.add(value);
        }
        if (!isAllNull) {
            rowSet.addRow(rows);
        }
    }

    /**
     * 从合并的区域获取值
     *
     * @param sheet 工作表
     * @param col   列
     * @param row   行
     * @return {@link Object}
     */
    private Object getValueFromMergedRegion(Sheet sheet, int col, int row) {
        Object value = null;
        // Finds the merged region that contains the cell and returns the first non-null value in
        // it, scanning rows top to bottom and left to right; the result is null if the cell is in
        // no region or the region is empty.
        for (int i = 0; i < sheet.getNumMergedRegions(); i++) {
            CellRangeAddress mergedRegion = sheet.getMergedRegion(i);
            if (!(row >= mergedRegion.getFirstRow() && row <= mergedRegion.getLastRow() && col >= mergedRegion.getFirstColumn() && col <= mergedRegion.getLastColumn()))
                continue;
            for (int r = mergedRegion.getFirstRow(); r <= mergedRegion.getLastRow(); r++) {
                for (int c = mergedRegion.getFirstColumn(); c <= mergedRegion.getLastColumn(); c++) {
                    value = getCellValue(sheet, r, c);
                    if (value != null) return value;
                }
            }
        }
        return null;
    }

    /**
     * 获取单元格值
     *
     * @param sheet    工作表
     * @param rowIndex 行索引
     * @param colIndex 列索引
     * @return {@link Object}
     */
    private Object getCellValue(Sheet sheet, int rowIndex, int colIndex) {
        // Negative coordinates and missing rows or cells give null, as do blank, boolean and error
        // cells.
        if (colIndex >= 0 && rowIndex >= 0) {
            Row row = sheet.getRow(rowIndex);
            if (row == null) return null;
            Cell cell = row.getCell(colIndex);
            if (cell == null) return null;
            Object value = null;
            switch (cell.getCellType()) {
                case STRING:
                    value = cell.getStringCellValue();
                    break;
                case NUMERIC:
                    if (DateUtil.isCellDateFormatted(cell)) {
                        value = cell.getDateCellValue();
                    } else {
                        // Plain numbers are rounded to 8 decimal places and returned as a Double,
                        // e.g. a stored 0.30000000000000004 becomes 0.3.
                        value = new BigDecimal(String.format("%.8f", cell.getNumericCellValue())).doubleValue();
                    }
                    break;
                case FORMULA:
                    // Formulas are evaluated with a new evaluator from the workbook, and only
                    // string or numeric results are kept.
                    FormulaEvaluator evaluator = sheet.getWorkbook().getCreationHelper().createFormulaEvaluator();
                    evaluator.evaluate(cell);
                    CellValue cellValue = evaluator.evaluate(cell);
                    value = readCellValue(cellValue);
                    break;
                default:
                    break;
            }
            return value;
        }
        return null;
    }

    /**
     * 读取单元格值
     *
     * @param cell 公式计算后的单元格值
     * @return {@link Object}
     */
    private Object readCellValue(CellValue cell) {
        Object value = null;
        switch (cell.getCellType()) {
            case STRING:
                value = cell.getStringValue();
                break;
            case NUMERIC:
                // Numeric formula results are rounded to 8 decimals like plain numbers but stay a
                // BigDecimal rather than a Double.
                value = new BigDecimal(String.format("%.8f", cell.getNumberValue()));
                break;
            default:
                break;
        }
        return value;
    }

    /**
     * 是否匹配工作表
     *
     * @param sheetMeta 工作表元数据
     * @return boolean
     */
    private boolean isMatchSheet(Sheet sheet, int sheetIndex, SheetMeta sheetMeta) {
        // Sheet indexes in the config are 1-based. A sheet is picked if any one of these holds:
        // the exact index, a full-name regex match, or the inclusive range startIndex..endIndex
        // with both bounds set; e.g. 2..3 picks the second and third sheets.
        int index = sheetIndex + 1;
        if (sheetMeta.getIndex() != null && sheetMeta.getIndex() == index) return true;
        String[] match = sheetMeta.getMatch();
        if (match != null && match.length > 0) {
            for (String name : match) {
                if (sheet.getSheetName().matches(name)) return true;
            }
        }
        Integer startIndex = sheetMeta.getStartIndex();
        Integer endIndex = sheetMeta.getEndIndex();
        if (startIndex != null && endIndex != null && startIndex <= index && endIndex >= index) {
            return true;
        }
        return false;
    }

    /**
     * 按匹配获取文件
     *
     * @param name 名字
     * @return {@link ExcelFileMeta}
     */
    private List<ExcelFileMeta> getFileByMatch(String name) {
        List<ExcelFileMeta> fileMetaList = this.meta.getFileMetaList();
        List<ExcelFileMeta> result = new ArrayList<>();
        for (ExcelFileMeta fileMeta : fileMetaList) {
            String[] match = fileMeta.getMatch();
            // A file meta with no patterns applies to every file.
            if (match == null || match.length == 0) {
                result.add(fileMeta);
                continue;
            }
            for (String s : match) {
                // Pattern.matches needs the whole name to match, so 'sales' does not match
                // 'sales.xlsx' but 'sales.*' does; one match is enough and adds the meta once.
                if (Pattern.matches(s, name)) {
                    result.add(fileMeta);
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public void init(Context root) throws TransferException {
        // Takes the files to import from the root context under FILES and stores them in the meta,
        // so init must run before execute; an empty or missing list fails here.
        super.init(root, meta);
        List<FileMeta> files = (List<FileMeta>) context.root().get(EasyConstant.FILES);
        if (CollectionUtils.isEmpty(files)) {
            throw new TransferException("导入文件不能为空");
        }
        this.meta.setFiles(files);
    }

    @Override
    public ExcelInputMeta getMeta() {
        return this.meta;
    }
}
