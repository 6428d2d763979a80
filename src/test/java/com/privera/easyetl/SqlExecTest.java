/*
 * Runs SQL transfers against an H2 in-memory database and checks their effects by querying the
 * same database directly with JDBC. Before each test every object is dropped and the three tables
 * are recreated with the same three people, so each test sees the same starting rows. The tests
 * cover once-only selects with bound parameters, per-row statements, commit and rollback across a
 * chain, and repeated runs that include failures.
 */
package com.privera.easyetl;

import com.privera.easyetl.core.RowSet;
import com.privera.easyetl.exception.TransferException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static com.privera.easyetl.EasyEtlTest.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SqlExecTest {

    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes, so
     * data a transfer wrote is still there when the test opens its own connection.
     */
    static final String URL = "jdbc:h2:mem:etl;DB_CLOSE_DELAY=-1";

    /**
     * Opens a separate connection on each call and reads every column with getObject. Values come
     * back as their JDBC types, in the row order the SQL gives.
     */
    static List<List<Object>> query(String sql) throws SQLException {
        try (Connection connection = DriverManager.getConnection(URL, "sa", "");
             ResultSet rs = connection.createStatement().executeQuery(sql)) {
            List<List<Object>> rows = new ArrayList<>();
            while (rs.next()) {
                List<Object> row = new ArrayList<>();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    row.add(rs.getObject(i));
                }
                rows.add(row);
            }
            return rows;
        }
    }

    @BeforeEach
    void createTables() throws SQLException {
        try (Connection connection = DriverManager.getConnection(URL, "sa", "");
             Statement statement = connection.createStatement()) {
            // drop all objects clears whatever an earlier test left, so the auto-increment ids
            // restart for Ann, Bob and Cid.
            statement.execute("drop all objects");
            statement.execute("create table person(id int auto_increment primary key, name varchar(20), age int, tag varchar(20), pets int, bio clob)");
            statement.execute("create table pet(person_id int, name varchar(20))");
            // The not-null note column lets a null variable force an insert failure, which the
            // chain tests use to cause a rollback.
            statement.execute("create table audit(note varchar(20) not null)");
            // Bob's bio is a two-line clob built with char(10), used to check that the clob comes
            // back as a Java string.
            statement.execute("insert into person(name, age, bio) values('Ann', 20, null), ('Bob', 30, 'line one' || char(10) || 'line two'), ('Cid', 40, null)");
        }
    }

    @Test
    void selectOnceBindsParametersConditionsAndTextVariables() {
        Map<String, Object> variables = new HashMap<>();
        variables.put("table", "person");
        variables.put("minAge", 25);
        variables.put("maxAge", 45);
        variables.put("name", null);
        // With ages between 25 and 45, only Bob and Cid match, and a null name leaves the name
        // filter out. Column labels come back upper-case with the alias PERSON_NAME, while
        // getValue accepts lower-case names.
        RowSet people = EasyEtl.process("sql.select", variables);
        assertEquals("people", people.getName());
        assertEquals(Arrays.asList("ID", "PERSON_NAME", "AGE", "BIO"), people.getColumns());
        assertEquals(2, people.size());
        assertEquals("Bob", people.getValue(0, "person_name"));
        assertEquals("line one\nline two", people.getValue(0, "bio"));

        // Setting name to Cid narrows the same statement to one row.
        variables.put("name", "Cid");
        people = EasyEtl.process("sql.select", variables);
        assertEquals(1, people.size());
        assertEquals("Cid", people.getValue(0, "person_name"));
    }

    @Test
    void byRowStatementsUseSelectKeyVariablesAndRowSelects() throws SQLException {
        Map<String, Object> variables = new HashMap<>();
        variables.put("rows", Arrays.asList(row("name", "Dan", "age", 50, "pet", "cat"), row("name", "Eve", "age", 60, "pet", "dog")));
        variables.put("dropAge", 20);
        EasyEtl.process("sql.save", variables);
        // Ann, whose age equals dropAge, is gone. The new rows get their upper-cased name as tag
        // and pets 1, while the existing rows keep nulls.
        assertEquals(Arrays.asList(Arrays.asList("Bob", null, null), Arrays.asList("Cid", null, null),
                        Arrays.asList("Dan", "DAN", 1), Arrays.asList("Eve", "EVE", 1)),
                query("select name, tag, pets from person order by id"));
        // Each pet row refers to the generated id of its own person, so the pet insert uses the
        // key of the person row inserted for the same input row.
        assertEquals(Arrays.asList(Arrays.asList("Dan", "cat"), Arrays.asList("Eve", "dog")),
                query("select p.name, t.name from person p join pet t on t.person_id = p.id order by p.id"));
    }

    @Test
    void chainCommitsTogetherAndRollsBackTogether() throws SQLException {
        Map<String, Object> variables = new HashMap<>();
        variables.put("name", "Dan");
        variables.put("note", "ok");
        EasyEtl.process("sql.chain", variables);
        // The successful run leaves one more person and one audit row.
        assertEquals(4, query("select * from person").size());
        assertEquals(1, query("select * from audit").size());

        variables.put("name", "Eve");
        variables.put("note", null);
        // A null note breaks the audit insert, and the person insert of the same chain is rolled
        // back too. Eve is therefore absent and the audit count stays at 1.
        assertThrows(TransferException.class, () -> EasyEtl.process("sql.chain", variables));
        assertEquals(0, query("select * from person where name = 'Eve'").size());
        assertEquals(1, query("select * from audit").size());
    }

    @Test
    void selectHandedOnToATransferWithoutInput() throws SQLException {
        // The note variable reaches a step that has no input of its own, and exactly one audit row
        // is written.
        EasyEtl.process("sql.handOn", Collections.singletonMap("note", "seen"));
        assertEquals(Arrays.asList(Arrays.asList("seen")), query("select note from audit"));
    }

    @Test
    void connectionsGoBackToThePool() throws SQLException {
        Map<String, Object> failing = new HashMap<>();
        failing.put("name", "Eve");
        failing.put("note", null);
        // Five rounds of two successful runs and one failing run. Ten audit rows means sql.single
        // and sql.plain each add one row per round while the failing chain adds none.
        for (int i = 0; i < 5; i++) {
            EasyEtl.process("sql.single", Collections.emptyMap());
            EasyEtl.process("sql.plain", Collections.emptyMap());
            assertThrows(TransferException.class, () -> EasyEtl.process("sql.chain", failing));
        }
        assertEquals(10, query("select * from audit").size());
    }

    @Test
    void onceSelectWithoutNameFails() {
        Throwable e = assertThrows(TransferException.class, () -> EasyEtl.process("sql.unnamed", Collections.emptyMap()));
        // Only the end of the message is compared, since this test does not fix the text before
        // it.
        assertTrue(e.getMessage().endsWith("单次执行的查询,name不能为空"), e.getMessage());
    }
}
