/*
 * Runs example.report the way Example.main does, but writes into a temporary folder, then opens
 * the written workbook and checks its People sheet.
 */
package com.privera.easyetl;

import com.privera.easyetl.core.RowSet;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Runs the example's XML from example/ as Example.main does.
 */
class ExampleTest {

    @Test
    void exampleWritesTheSortedPeople(@TempDir File dir) throws Exception {
        ClassLoader previous = Thread.currentThread().getContextClassLoader();
        // Puts example/ in front of the classpath through the context class loader, so the
        // example's XML can be found.
        Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[]{new File("example/").toURI().toURL()}, previous));
        Map<String, Object> variables = new HashMap<>();
        variables.put("minAge", 30);
        variables.put("outputDir", dir.getAbsolutePath());
        RowSet result;
        try {
            result = EasyEtl.process("example.report", variables);
        } finally {
            // Restores the previous loader even when processing throws, so later tests in the same
            // thread are not affected.
            Thread.currentThread().setContextClassLoader(previous);
        }
        // The result row names the written file and gives its path, which is used below to open
        // it.
        assertEquals("people.xlsx", result.getValue(0, "fileName"));
        try (Workbook workbook = WorkbookFactory.create(new File((String) result.getValue(0, "filePath")))) {
            Sheet people = workbook.getSheet("People");
            // Row 0 holds the header, which appears here upper-cased.
            assertEquals("NAME", ExcelOutputTest.text(people, 0, 1));
            // Cid first and Ann in the last row reflect the age sort configured in the example.
            assertEquals("Cid", ExcelOutputTest.text(people, 1, 1));
            assertEquals("Ann", ExcelOutputTest.text(people, 3, 1));
            // getLastRowNum is 0-based, so the sheet has four rows: the header and three people.
            assertEquals(3, people.getLastRowNum());
        }
    }
}
