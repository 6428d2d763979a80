/*
 * Runs Excel-output transfers through EasyEtl.process and then reopens the written files with POI
 * to check them. The inputs are in-memory row lists plus a JUnit temporary folder, and the checks
 * cover cell text, merged cells, styles, the frozen pane, protection, sizes and validation lists.
 * Each test builds its input from variables(), so the folder and sample rows are fresh per test.
 * The returned RowSet describes each written file. The failure test uses FlowTest.rootCause to
 * unwrap the TransferException chain.
 */
package com.privera.easyetl;

import com.privera.easyetl.core.RowSet;
import com.privera.easyetl.exception.TransferException;
import com.privera.easyetl.utils.ExcelUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellRangeAddress;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.privera.easyetl.EasyEtlTest.row;
import static com.privera.easyetl.FlowTest.rootCause;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ExcelOutputTest {

    /**
     * JUnit injects a new empty folder for each test; variables() passes its absolute path as
     * "dir", so the written workbooks land inside it.
     */
    @TempDir
    File dir;

    /**
     * Builds the variable map the transfers read: the output folder plus four row lists. People
     * holds three rows, two in team "red" and one in "blue", which gives the split test its two
     * groups and the "red" sheet its two rows.
     */
    Map<String, Object> variables() {
        Map<String, Object> variables = new HashMap<>();
        variables.put("dir", dir.getAbsolutePath());
        variables.put("people", Arrays.asList(row("name", "Ann", "age", 30, "team", "red"), row("name", "Bob", "age", 40, "team", "blue"),
                row("name", "Cid", "age", 20, "team", "red")));
        variables.put("subjects", Arrays.asList(row("subject", "math"), row("subject", "art")));
        // Scores only pair Ann with math and Bob with art, so the other two cells of the Matrix
        // sheet stay blank.
        variables.put("scores", Arrays.asList(row("name", "Bob", "subject", "art", "score", 7), row("name", "Ann", "subject", "math", "score", 9)));
        variables.put("options", Arrays.asList(row("option", "yes"), row("option", "no")));
        return variables;
    }

    /**
     * Reads a cell as Excel would display it, so numbers come back as text such as "40". A row
     * that was never created makes getRow return null and this call fail, which is why row 5 is
     * checked with getRow directly.
     */
    static String text(Sheet sheet, int row, int col) {
        return new DataFormatter().formatCellValue(sheet.getRow(row).getCell(col));
    }

    @Test
    void writesStyledWorkbookWithAllSegmentKinds() throws IOException {
        // One result row per written file; with no grouping the groupBy column is null.
        RowSet result = EasyEtl.process("excelOut.report", variables());
        assertEquals(Arrays.asList("fileName", "filePath", "fileSize", "groupBy"), result.getColumns());
        assertEquals("report.xlsx", result.getValue(0, "fileName"));
        File file = new File((String) result.getValue(0, "filePath"));
        // fileSize must equal the number of bytes actually on disk.
        assertEquals(file.length(), (long) result.getValue(0, "fileSize"));
        assertNull(result.getValue(0, "groupBy"));

        try (Workbook workbook = WorkbookFactory.create(file)) {
            Sheet summary = workbook.getSheet("Summary");
            assertEquals("People report", text(summary, 0, 0));
            // The title spans A1 to C1, but its style is read from C1, so the bold font must reach
            // every cell of the merged range, not only A1.
            assertTrue(summary.getMergedRegions().contains(CellRangeAddress.valueOf("A1:C1")));
            CellStyle title = summary.getRow(0).getCell(2).getCellStyle();
            assertTrue(workbook.getFontAt(title.getFontIndex()).getBold());
            // Row 2 mixes plain text, a derived text "Ann!", and a formula; for the formula the
            // source string is compared, not its computed result.
            assertEquals(Arrays.asList("Ann", "Ann!", "LEN(A2)"), Arrays.asList(text(summary, 1, 0), text(summary, 1, 1),
                    summary.getRow(1).getCell(2).getCellFormula()));
            assertEquals(Arrays.asList("name", "age", "team"), Arrays.asList(text(summary, 2, 0), text(summary, 2, 1), text(summary, 2, 2)));
            // Only Ann and Bob follow the header, although people has three rows, and row 6 does
            // not exist, so the data segment stops after two rows.
            assertEquals(Arrays.asList("Ann", "Bob", "40"), Arrays.asList(text(summary, 3, 0), text(summary, 4, 0), text(summary, 4, 1)));
            assertNull(summary.getRow(5));
            // Bob's age 40 is filled yellow while Ann's 30 in the row above has no fill, so the
            // fill depends on the row's value.
            assertEquals(FillPatternType.SOLID_FOREGROUND, summary.getRow(4).getCell(1).getCellStyle().getFillPattern());
            assertEquals(IndexedColors.YELLOW.getIndex(), summary.getRow(4).getCell(1).getCellStyle().getFillForegroundColor());
            assertEquals(FillPatternType.NO_FILL, summary.getRow(3).getCell(1).getCellStyle().getFillPattern());
            // A split position of 3 freezes the title, text and header rows above the data.
            assertEquals(3, summary.getPaneInformation().getHorizontalSplitPosition());
            assertTrue(summary.getProtect());
            // Column width and row height are compared with ExcelUtils.getPixel, so the configured
            // 20 and 30 pass through that same conversion before they are written.
            assertEquals((int) ExcelUtils.getPixel(20), summary.getColumnWidth(1));
            assertEquals(ExcelUtils.getPixel(30).shortValue(), summary.getRow(0).getHeight());
            // The first validation on the sheet is a drop-down list built from the options rows,
            // in their order.
            assertEquals(Arrays.asList("yes", "no"), Arrays.asList(summary.getDataValidations().get(0).getValidationConstraint().getExplicitListValues()));

            Sheet matrix = workbook.getSheet("Matrix");
            // The matrix puts subjects across the header row and names down column A, with an
            // empty corner cell. A score lands where its name meets its subject, so Ann/math gives
            // 9 at B2.
            assertEquals(Arrays.asList("", "math", "art"), Arrays.asList(text(matrix, 0, 0), text(matrix, 0, 1), text(matrix, 0, 2)));
            assertEquals(Arrays.asList("Ann", "9", ""), Arrays.asList(text(matrix, 1, 0), text(matrix, 1, 1), text(matrix, 1, 2)));
            assertEquals(Arrays.asList("Bob", "", "7"), Arrays.asList(text(matrix, 2, 0), text(matrix, 2, 1), text(matrix, 2, 2)));

            Sheet modes = workbook.getSheet("Modes");
            // The subjects are written three ways on one sheet: down column A, across row 1 from
            // column D, and from H4 as pairs in which each subject is followed by its 1-based
            // position.
            assertEquals(Arrays.asList("subject", "math", "art"), Arrays.asList(text(modes, 0, 0), text(modes, 1, 0), text(modes, 2, 0)));
            assertEquals(Arrays.asList("subject", "math", "art"), Arrays.asList(text(modes, 0, 3), text(modes, 0, 4), text(modes, 0, 5)));
            assertEquals(Arrays.asList("math", "1", "art", "2"), Arrays.asList(text(modes, 3, 7), text(modes, 3, 8), text(modes, 3, 9), text(modes, 3, 10)));

            // Each sheet named after a team holds only that team's members, in input order.
            assertEquals(Arrays.asList("Ann", "Cid"), Arrays.asList(text(workbook.getSheet("red"), 0, 0), text(workbook.getSheet("red"), 1, 0)));
            assertEquals("Bob", text(workbook.getSheet("blue"), 0, 0));
        }
    }

    @Test
    void writesOneXlsWorkbookPerGroup() throws IOException {
        // Grouping by team gives one file per distinct team, in first-seen order (red, then blue),
        // and each file is named with its group value.
        RowSet result = EasyEtl.process("excelOut.split", variables());
        assertEquals(2, result.size());
        assertEquals(Arrays.asList("red", "blue"), Arrays.asList(result.getValue(0, "groupBy"), result.getValue(1, "groupBy")));
        assertEquals(Arrays.asList("team-red.xls", "team-blue.xls"), Arrays.asList(result.getValue(0, "fileName"), result.getValue(1, "fileName")));
        // The .xls name yields an HSSF workbook; the blue file is the one checked because it
        // should hold Bob alone.
        try (Workbook workbook = WorkbookFactory.create(new File((String) result.getValue(1, "filePath")))) {
            assertTrue(workbook instanceof HSSFWorkbook);
            Sheet members = workbook.getSheet("Members");
            // A last row number of 0 means the sheet has exactly one row, so no header precedes
            // Bob.
            assertEquals(0, members.getLastRowNum());
            assertEquals("Bob", text(members, 0, 0));
            assertTrue(workbook.getFontAt(members.getRow(0).getCell(0).getCellStyle().getFontIndex()).getBold());
        }
    }

    @Test
    void failsWithoutSegmentInputSheetNameOrFolder() {
        // Both configurations lack a required setting and fail with a TransferException that has
        // no further cause.
        assertEquals(TransferException.class, rootCause("excelOut.noInput", variables()).getClass());
        assertEquals(TransferException.class, rootCause("excelOut.noSheetName", variables()).getClass());
        Map<String, Object> variables = variables();
        // Pointing "dir" at a subfolder that does not exist makes file creation fail, and
        // FileNotFoundException surfaces as the root cause.
        variables.put("dir", new File(dir, "missing").getAbsolutePath());
        assertEquals(FileNotFoundException.class, rootCause("excelOut.split", variables).getClass());
    }
}
