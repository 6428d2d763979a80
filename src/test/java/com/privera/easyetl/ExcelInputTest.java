/*
 * Builds two workbooks once per class in a shared temporary folder: an xlsx that uses the 1904
 * date system and an xls. It then runs excel-input transfers on them through the easy_files
 * variable. The tests cover cell rules across sheets, reading a sheet by index with a row step,
 * and a column segment. They also cover the failures for a mismatched file set, no files, and a
 * missing file.
 */
package com.privera.easyetl;

import com.privera.easyetl.core.RowSet;
import com.privera.easyetl.extend.transfer.excel.FileMeta;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.privera.easyetl.FlowTest.message;
import static com.privera.easyetl.FlowTest.rootCause;
import static org.junit.jupiter.api.Assertions.assertEquals;

class ExcelInputTest {

    @TempDir
    static File dir;

    static FileMeta people;

    static FileMeta scores;

    /**
     * Midnight of that day in the JVM's default zone, so it compares equal to a date read back in
     * that zone.
     */
    static Date date(int year, int month, int day) {
        return Date.from(LocalDate.of(year, month, day).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /**
     * Writes each array as a row, starting at row 0. Numbers are written as doubles and dates with
     * built-in format 14, so they read back as dates. Other values are written as text, and null
     * leaves the cell absent, so an empty array yields an empty row.
     */
    static void fill(Sheet sheet, Object[]... rows) {
        for (int r = 0; r < rows.length; r++) {
            Row row = sheet.createRow(r);
            for (int c = 0; c < rows[r].length; c++) {
                Object value = rows[r][c];
                if (value instanceof Number) {
                    row.createCell(c).setCellValue(((Number) value).doubleValue());
                } else if (value instanceof Date) {
                    CellStyle style = sheet.getWorkbook().createCellStyle();
                    style.setDataFormat((short) 14);
                    row.createCell(c).setCellValue((Date) value);
                    row.getCell(c).setCellStyle(style);
                } else if (value != null) {
                    row.createCell(c).setCellValue(value.toString());
                }
            }
        }
    }

    /**
     * Saves the workbook under name in dir and returns the FileMeta that a test puts into
     * easy_files.
     */
    static FileMeta write(Workbook workbook, String name) throws IOException {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            workbook.write(out);
        }
        return new FileMeta(name, file.getAbsolutePath());
    }

    @BeforeAll
    static void createWorkbooks() throws IOException {
        XSSFWorkbook xlsx = new XSSFWorkbook();
        // The 1904 date system, so a date read without it comes out four years early.
        xlsx.getCTWorkbook().getWorkbookPr().setDate1904(true);
        Sheet sheet = xlsx.createSheet("People");
        // Row 3 is empty, with Dan after it. Bob's age and birth date are text rather than a
        // number and a date. Ann's row carries note x, an empty E cell and G1 in column F.
        fill(sheet, new Object[]{"Name", "Age", "Born", "Note"},
                new Object[]{"Ann", 30, date(1990, 1, 2), "x", null, "G1"},
                new Object[]{"Bob", "40", "1985-03-04"},
                new Object[]{},
                new Object[]{"Cid", 50},
                new Object[]{"Dan", 60});
        // G2 holds B2*2, Ann's age doubled, which the twice column expects as 60.
        sheet.getRow(1).createCell(6).setCellFormula("B2*2");
        // Merges F2:F3, so Bob's row shares Ann's G1 as grp while Cid's grp stays null.
        sheet.addMergedRegion(new CellRangeAddress(1, 2, 5, 5));
        // Extra holds Eve, Fay and Gus in rows 1 to 3.
        fill(xlsx.createSheet("Extra"), new Object[]{"Eve"}, new Object[]{"Fay"}, new Object[]{"Gus"});
        people = write(xlsx, "people.xlsx");

        Workbook xls = new HSSFWorkbook();
        // Subjects run across the columns, with one blank weight under math.
        fill(xls.createSheet("Scores"), new Object[]{"Subject", "math", "art", "music"},
                new Object[]{"Score", 90, 80.5, 70},
                new Object[]{"Weight", null, 2, 3});
        scores = write(xls, "scores.xls");
    }

    /**
     * Wraps the given files as the easy_files variable that an excel-input reads.
     */
    static Map<String, List<FileMeta>> files(FileMeta... files) {
        return Collections.singletonMap("easy_files", Arrays.asList(files));
    }

    @Test
    void readsRowSegmentsAcrossSheetsWithCellRules() {
        RowSet rows = EasyEtl.process("excelIn.people", files(people));
        assertEquals(Arrays.asList("name", "age", "born", "note", "place", "grp", "twice"), rows.getColumns());
        // Five rows: Ann, Bob and Cid from People, skipping the empty row and Dan, plus Fay and
        // Gus from Extra.
        assertEquals(5, rows.size());
        assertEquals(Arrays.asList("Ann", "Bob", "Cid", "Fay", "Gus"), Arrays.asList(rows.getValue(0, "name"), rows.getValue(1, "name"),
                rows.getValue(2, "name"), rows.getValue(3, "name"), rows.getValue(4, "name")));
        // compareTo is used because BigDecimal equals also compares scale. Bob's text "40"
        // converts just like the number 30.
        assertEquals(0, new BigDecimal("30").compareTo(rows.getValue(0, "age")));
        assertEquals(0, new BigDecimal("40").compareTo(rows.getValue(1, "age")));
        // Matching 1990 shows that the 1904 flag was honoured; without it the date would come out
        // four years early.
        assertEquals(date(1990, 1, 2), rows.getValue(0, "born"));
        assertEquals(date(1985, 3, 4), rows.getValue(1, "born"));
        // Bob has no note cell, and a dash appears in its place.
        assertEquals(Arrays.asList("x", "-"), Arrays.asList(rows.getValue(0, "note"), rows.getValue(1, "note")));
        // place combines file, sheet and cell: Bob sits in sheet row 3, column E.
        assertEquals("people.xlsx:People!E3", rows.getValue(1, "place"));
        assertEquals("people.xlsx:Extra!E2", rows.getValue(3, "place"));
        assertEquals(Arrays.asList("G1", "G1", null), Arrays.asList(rows.getValue(0, "grp"), rows.getValue(1, "grp"), rows.getValue(2, "grp")));
        assertEquals(0, new BigDecimal("60").compareTo(rows.getValue(0, "twice")));
    }

    @Test
    void readsSheetByIndexWithRowStep() {
        RowSet steps = EasyEtl.process("excelIn.steps", files(people));
        // Of Eve, Fay and Gus, only Eve and Gus fill the first column, while the second column
        // stays Eve in both rows.
        assertEquals(Arrays.asList(Arrays.asList("Eve", "Eve"), Arrays.asList("Gus", "Eve")), steps.getRows());
    }

    @Test
    void readsColSegmentOfSheetMatchedByName() {
        RowSet scoresRows = EasyEtl.process("excelIn.scores", files(scores));
        // Values come back as text, so the double 90 reads "90" with no decimal point, and music
        // does not appear.
        assertEquals(Arrays.asList(Arrays.asList("math", "90", "2"), Arrays.asList("art", "80.5", "3")), scoresRows.getRows());
    }

    @Test
    void failsWithoutMatchingFileOrFilesOrWithAnUnreadableFile() {
        // Both files together match nothing, no easy_files fails earlier, and a missing path
        // surfaces FileNotFoundException as the root cause.
        assertEquals("匹配文件失败,无文件符合导入条件", message("excelIn.people", files(people, scores)));
        assertEquals("导入文件不能为空", message("excelIn.people", Collections.emptyMap()));
        FileMeta missing = new FileMeta("missing.xlsx", new File(dir, "missing.xlsx").getAbsolutePath());
        assertEquals(FileNotFoundException.class, rootCause("excelIn.people", files(missing)).getClass());
    }
}
