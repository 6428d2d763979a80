/*
 * Tests EasyEtl.process on basic transfers. A named transfer returns the RowSet built from the
 * rows variable, and an unknown name raises TransferException with a fixed message.
 */
package com.privera.easyetl;

import com.privera.easyetl.core.RowSet;
import com.privera.easyetl.exception.TransferException;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class EasyEtlTest {

    /**
     * Builds one row from alternating keys and values, keeping insertion order. An odd argument
     * count throws ArrayIndexOutOfBoundsException at the last key, and a non-String key throws
     * ClassCastException.
     */
    static Map<String, Object> row(Object... keyValues) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            row.put((String) keyValues[i], keyValues[i + 1]);
        }
        return row;
    }

    @Test
    void processRunsNamedTransferAndReturnsItsRowSet() {
        List<Map<String, Object>> rows = Arrays.asList(row("id", 1, "name", "Ann"), row("id", 2, "name", "Bob"));
        RowSet result = EasyEtl.process("basic.hello", Collections.singletonMap("rows", rows));
        assertEquals("people", result.getName());
        // The columns follow the key order of the row maps, id and then name.
        assertEquals(Arrays.asList("id", "name"), result.getColumns());
        assertEquals(2, result.size());
        assertEquals("Bob", result.getValue(1, "name"));
    }

    @Test
    void unknownTransferNameFails() {
        TransferException e = assertThrows(TransferException.class, () -> EasyEtl.process("basic.missing", Collections.emptyMap()));
        assertEquals("未找到名称为[basic.missing]的转换", e.getMessage());
    }
}
