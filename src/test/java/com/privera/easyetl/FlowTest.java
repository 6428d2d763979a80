/*
 * Exercises the flow steps of EasyEtl transfers (joins, sorting, dictionary lookup, method
 * execution and validation). Each test calls EasyEtl.process with a named configuration and small
 * in-memory row lists, then compares the returned RowSet's columns and rows. Failures are checked
 * through two helpers: message reads the top TransferException's text, and rootCause follows
 * getCause down to the innermost throwable. ExcelOutputTest also uses rootCause.
 */
package com.privera.easyetl;

import com.privera.easyetl.core.RowSet;
import com.privera.easyetl.exception.TransferException;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static com.privera.easyetl.EasyEtlTest.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class FlowTest {

    /**
     * assertThrows fails the test unless process throws a TransferException. The loop stops at the
     * first throwable with no cause, which is that same TransferException when it wraps nothing.
     */
    static Throwable rootCause(String name, Map<String, ?> variables) {
        Throwable e = assertThrows(TransferException.class, () -> EasyEtl.process(name, variables));
        while (e.getCause() != null) {
            e = e.getCause();
        }
        return e;
    }

    /**
     * Returns only the outermost exception's message, so expected texts must match it exactly,
     * without any cause's text.
     */
    static String message(String name, Map<String, ?> variables) {
        return assertThrows(TransferException.class, () -> EasyEtl.process(name, variables)).getMessage();
    }

    /**
     * Left and right share only keys 1 and 3; left's 2 and null and right's 4 have no partner,
     * which is what tells the four join types apart. A new mutable map is returned on every call,
     * so a test may replace an entry.
     */
    static Map<String, Object> joinInputs() {
        Map<String, Object> variables = new HashMap<>();
        variables.put("left", Arrays.asList(row("id", 1, "name", "Ann"), row("id", 2, "name", "Bob"), row("id", 3, "name", "Cid"),
                row("id", null, "name", "Eli")));
        variables.put("right", Arrays.asList(row("pid", 3, "pet", "cat"), row("pid", 1, "pet", "dog"), row("pid", 4, "pet", "fox")));
        return variables;
    }

    /**
     * Wraps the rows under the single key "rows". The singleton map cannot be changed, so tests
     * that need more variables copy it into a HashMap first.
     */
    static Map<String, Object> people(Map<String, Object>... rows) {
        return Collections.singletonMap("rows", Arrays.asList(rows));
    }

    @Test
    void joinByType() {
        RowSet left = EasyEtl.process("flow.left", joinInputs());
        // Left join keeps left row and column order and appends right's columns. Bob (id 2) and
        // Eli (null id) get nulls, so a null key matches nothing.
        assertEquals(Arrays.asList("id", "name", "pid", "pet"), left.getColumns());
        assertEquals(Arrays.asList(Arrays.asList(1, "Ann", 1, "dog"), Arrays.asList(2, "Bob", null, null), Arrays.asList(3, "Cid", 3, "cat"),
                Arrays.asList(null, "Eli", null, null)), left.getRows());

        RowSet right = EasyEtl.process("flow.right", joinInputs());
        assertEquals(Arrays.asList("pid", "pet", "id", "name"), right.getColumns());
        // Right join mirrors this: right rows in their own order with right columns first, so fox
        // (pid 4) gets nulls.
        assertEquals(Arrays.asList(Arrays.asList(3, "cat", 3, "Cid"), Arrays.asList(1, "dog", 1, "Ann"), Arrays.asList(4, "fox", null, null)), right.getRows());

        RowSet inner = EasyEtl.process("flow.inner", joinInputs());
        assertEquals(Arrays.asList(Arrays.asList(1, "Ann", 1, "dog"), Arrays.asList(3, "Cid", 3, "cat")), inner.getRows());

        RowSet outer = EasyEtl.process("flow.outer", joinInputs());
        // Outer join lists every left row in left order, then the unmatched right rows, so fox
        // comes last with nulls on the left side.
        assertEquals(Arrays.asList(Arrays.asList(1, "Ann", 1, "dog"), Arrays.asList(2, "Bob", null, null),
                Arrays.asList(3, "Cid", 3, "cat"), Arrays.asList(null, "Eli", null, null), Arrays.asList(null, null, 4, "fox")), outer.getRows());
    }

    @Test
    void joinIntoValidatorsInTheMiddleOfAChain() {
        RowSet messages = EasyEtl.process("flow.joinChecked", joinInputs());
        // With the default left rows, the validator after the join fails for the two rows without
        // a pet, and the transfer returns only their messages, in input order.
        assertEquals(Arrays.asList(Arrays.asList("no pet: Bob"), Arrays.asList("no pet: Eli")), messages.getRows());

        Map<String, Object> variables = joinInputs();
        // When every left row has a partner, the validators pass and the chain goes on. The output
        // comes back ordered by id (1 before 3), although the input listed 3 first.
        variables.put("left", Arrays.asList(row("id", 3, "name", "Cid"), row("id", 1, "name", "Ann")));
        RowSet sorted = EasyEtl.process("flow.joinChecked", variables);
        assertEquals(Arrays.asList(Arrays.asList(1, "Ann", 1, "dog"), Arrays.asList(3, "Cid", 3, "cat")), sorted.getRows());
    }

    @Test
    void joinWithoutLeftFieldFails() {
        assertEquals("Join: 左关联字段与右关联字段不能为空", message("flow.noField", joinInputs()));
    }

    @Test
    void sorterOrdersByFieldsWithNullsFirst() {
        RowSet sorted = EasyEtl.process("flow.sort", people(row("name", "Ann", "age", 30), row("name", "Bob", "age", null),
                row("name", "Cid", "age", 20), row("name", "Dan", "age", 30)));
        // Nulls come first, then ascending age. The tie at 30 is expected as Dan before Ann, the
        // reverse of input order.
        assertEquals(Arrays.asList(Arrays.asList("Bob", null), Arrays.asList("Cid", 20), Arrays.asList("Dan", 30), Arrays.asList("Ann", 30)),
                sorted.getRows());
    }

    @Test
    void sorterWithTwoInputsFails() {
        // A sorter given two inputs is rejected, and the message names the offending step,
        // "sorted".
        assertEquals("每次只能对一个结果集进行排序,请调整名称为:[sorted]的输入", message("flow.sortTwo", joinInputs()));
    }

    @Test
    void dictLookupIntoRenameOverFieldAndReversed() {
        // The copy is needed because people returns a map that cannot be changed. The lookup uses
        // both a row list and a plain Map as dictionaries.
        Map<String, Object> variables = new HashMap<>(people(row("gender", "F", "color", "r", "label", "blue", "size", "s"),
                row("gender", "M", "color", "b", "label", "red", "size", "l")));
        variables.put("sizeRows", Arrays.asList(row("code", "s", "text", "small"), row("code", "l", "text", "large")));
        Map<String, String> colors = new HashMap<>();
        colors.put("r", "red");
        colors.put("b", "blue");
        variables.put("colorMap", colors);
        RowSet looked = EasyEtl.process("flow.lookup", variables);
        // Lookups can overwrite a column in place (color "r" becomes "red"), add a new column
        // (genderName, sizeName), or map in reverse into a new column (label "blue" gives code "b"
        // by reading the color map backwards).
        assertEquals(Arrays.asList("gender", "color", "label", "size", "genderName", "code", "sizeName"), looked.getColumns());
        assertEquals(Arrays.asList(Arrays.asList("F", "red", "blue", "s", "female", "b", "small"),
                Arrays.asList("M", "blue", "red", "l", "male", "r", "large")), looked.getRows());
    }

    @Test
    void dictLookupOfMissingDictionaryFails() {
        // Naming a dictionary that does not exist fails with a message that contains that name.
        assertEquals("未找到名称为[nothing]的字典", message("flow.lookupMissing", people(row("gender", "F"))));
    }

    @Test
    void methodExecOnce() {
        Map<String, Object> variables = people(row("id", 1), row("id", 2));
        // A method run once returns its own result set under its own name, here two rows named
        // "list".
        RowSet list = EasyEtl.process("flow.onceList", variables);
        assertEquals("list", list.getName());
        assertEquals(2, list.size());
        RowSet values = EasyEtl.process("flow.onceValue", variables);
        // A single returned value becomes a one-row set with one column, answer = 42.
        assertEquals(Collections.singletonList("answer"), values.getColumns());
        assertEquals((Object) 42, values.getValue(0, "answer"));
    }

    @Test
    void methodExecByRowAddsAndOverwritesColumns() {
        RowSet calc = EasyEtl.process("flow.byRow", people(row("name", "Ann", "age", 30), row("name", "Bob", "age", 40)));
        assertEquals(Arrays.asList("name", "age", "older"), calc.getColumns());
        // Running per row overwrites name with its upper case and appends older = age + 1 as a new
        // last column.
        assertEquals(Arrays.asList(Arrays.asList("ANN", 30, 31), Arrays.asList("BOB", 40, 41)), calc.getRows());
    }

    @Test
    void validatorsReturnMessagesAndStopIfFailed() {
        // Four rows give three messages, grouped by check rather than row order: both missing ages
        // come before Bob's, and Cid at 200 produces none.
        RowSet messages = EasyEtl.process("flow.validate", people(row("name", "Ann", "age", null), row("name", "Bob", "age", 150),
                row("name", "Cid", "age", 200), row("name", "Eve", "age", null)));
        assertEquals("checked", messages.getName());
        // On failure the result takes the name "checked" and carries the single column
        // easy_etl_error_message.
        assertEquals(Collections.singletonList("easy_etl_error_message"), messages.getColumns());
        assertEquals(Arrays.asList(Arrays.asList("age missing: Ann"), Arrays.asList("age missing: Eve"), Arrays.asList("too old: Bob")),
                messages.getRows());

        // When every row passes, the original rows continue unchanged.
        RowSet valid = EasyEtl.process("flow.validate", people(row("name", "Dan", "age", 30)));
        assertEquals(Arrays.asList(Arrays.asList("Dan", 30)), valid.getRows());
    }
}
