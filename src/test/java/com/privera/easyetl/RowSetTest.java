/*
 * Tests RowSet directly, without a transfer. It covers grouping one set or several named sets by a
 * column, building sets from maps, beans and column maps and converting them back, and appending
 * rows and columns. It also checks printing as comma-separated text. people() returns a fresh
 * three-row set on each call, so tests that change it do not affect each other.
 */
package com.privera.easyetl;

import com.privera.easyetl.core.NullObject;
import com.privera.easyetl.core.RowSet;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.junit.jupiter.api.Test;

import static com.privera.easyetl.EasyEtlTest.row;
import static org.junit.jupiter.api.Assertions.assertEquals;

class RowSetTest {

    static RowSet people() {
        return RowSet.createFromMap(Arrays.asList(row("id", 1, "team", "red"), row("id", 2, "team", null), row("id", 3, "team", "red")));
    }

    @Test
    void groupByOneAndManyInputs() {
        // The column name matches regardless of case. Groups keep first-seen order, and a null
        // team value is keyed by the NullObject singleton.
        Map<Object, RowSet> groups = people().groupBy("TEAM");
        assertEquals(Arrays.asList("red", NullObject.getInstance()), new ArrayList<>(groups.keySet()));
        assertEquals(Arrays.asList(Arrays.asList(1, "red"), Arrays.asList(3, "red")), groups.get("red").getRows());

        Map<String, RowSet> inputs = new LinkedHashMap<>();
        inputs.put("people", people());
        inputs.put("teams", RowSet.createFromMap(Arrays.asList(row("team", "red", "color", "#f00"))));
        // Groups every input by the same column. An input with no rows for a key still gets an
        // empty set that keeps its columns, as teams shows for the null key.
        Map<Object, Map<String, RowSet>> byTeam = RowSet.groupBy(inputs, "team");
        assertEquals(1, byTeam.get("red").get("teams").size());
        assertEquals(0, byTeam.get(NullObject.getInstance()).get("teams").size());
        assertEquals(Arrays.asList("team", "color"), byTeam.get(NullObject.getInstance()).get("teams").getColumns());
    }

    /**
     * Lombok generates the accessors and equals. Employee's equals also compares the inherited
     * name, so the round trip checks both fields.
     */
    @Data
    public static class Person {
        private String name;
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class Employee extends Person {
        private Integer salary;
    }

    @Test
    void objectsRoundTripWithSuperclassFields() {
        Employee ann = new Employee();
        ann.setName("Ann");
        ann.setSalary(10);
        RowSet rowSet = RowSet.createFromObject(Arrays.asList(ann), Employee.class);
        // Subclass fields come before superclass fields in the column list.
        assertEquals(Arrays.asList("salary", "name"), rowSet.getColumns());
        assertEquals(Arrays.asList(ann), rowSet.toObject(Employee.class));
    }

    @Test
    void mapsInAndOut() {
        LinkedHashMap<String, String> columns = new LinkedHashMap<>();
        columns.put("id", "ID");
        columns.put("name", "Name");
        List<Map<?, ?>> rows = Arrays.asList(row("id", 1, "name", "Ann"), row("id", 2));
        // Each key of the column map is read from the source rows and renamed to its value. A row
        // without a key gets null, as id 2 shows for Name.
        RowSet rowSet = RowSet.createFormColumnAndData(columns, rows);
        assertEquals(Arrays.asList("ID", "Name"), rowSet.getColumns());
        assertEquals(Arrays.asList(row("ID", 1, "Name", "Ann"), row("ID", 2, "Name", null)), rowSet.toMap());
    }

    @Test
    void putAllAndAddColumns() {
        RowSet rowSet = people();
        // putAll appends rows: 3 + 3 + 1 gives 6, even though the last set lists team before id.
        rowSet.putAll(people());
        rowSet.putAll(RowSet.createFromMap(Arrays.asList(row("team", "red", "id", 4))));
        assertEquals(6, rowSet.size());

        // addColumns skips names already present regardless of case, so only score is added, with
        // null in the existing rows.
        rowSet.addColumns("ID", "score");
        assertEquals(Arrays.asList("id", "team", "score"), rowSet.getColumns());
        assertEquals(Arrays.asList(1, "red", null), rowSet.getRow(0));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // System.out is swapped for a buffer to capture print's output, and restored in finally so
        // later tests still write to the console.
        System.setOut(new PrintStream(out));
        try {
            RowSet.createFromMap(Arrays.asList(row("id", 1, "team", null))).print();
        } finally {
            System.setOut(console);
        }
        // print writes a header line, then one line per row, joining values with commas and
        // writing null as "null".
        assertEquals("id,team" + System.lineSeparator() + "1,null" + System.lineSeparator(), out.toString());
    }
}
