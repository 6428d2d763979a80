/*
 * Exercises configuration loading through EasyEtl.process. It covers variables reaching both
 * expressions and SQL, a transfer file that is parsed again only after its contents change, and a
 * Digester rule module registered by the caller that builds a custom transfer class. Two tests
 * write XML into the folder that holds basic.xml and restore or delete it in finally blocks, so
 * that folder must be writable while they run.
 */
package com.privera.easyetl;

import com.privera.easyetl.config.ConfigManager;
import com.privera.easyetl.core.Context;
import com.privera.easyetl.core.RowSet;
import com.privera.easyetl.core.Transfer;
import com.privera.easyetl.core.TransferBase;
import com.privera.easyetl.core.TransferBaseMeta;
import com.privera.easyetl.core.TransferMeta;
import com.privera.easyetl.digester.DigesterRuleFactory;
import com.privera.easyetl.digester.module.common.DefaultAbstractRulesModule;

import com.sun.management.UnixOperatingSystemMXBean;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.junit.jupiter.api.Test;

import static com.privera.easyetl.EasyEtlTest.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ConfigTest {

    static final Map<String, String> WHO = Collections.singletonMap("who", "ann");

    /**
     * Locates the folder holding basic.xml on the test classpath; the tests read and write
     * transfer XML there.
     */
    static File transferFolder() throws Exception {
        return new File(ConfigTest.class.getResource("/easy-etl/transfer/basic.xml").toURI()).getParentFile();
    }

    @Test
    void variablesFromResourceAndTransferReachExpressionsAndSql() {
        // The same caller variable who must reach both an expression-built column out and a
        // SQL-selected column v.
        assertEquals("easy-ann/EASY-ANN", EasyEtl.process("vars.greet", WHO).getValue(0, "out"));
        assertEquals("easy-ann", EasyEtl.process("vars.greetSql", WHO).getValue(0, "v"));
    }

    @Test
    void fileIsReadAgainOnlyWhenItsSizeChanges() throws Exception {
        File file = new File(transferFolder(), "sub/vars.xml");
        String original = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        EasyEtl.process("vars.greet", WHO);
        // Captured after one run, so the later identity checks compare parsed configs.
        Object meta = ConfigManager.getInstance().getConfig("vars.greet");
        EasyEtl.process("vars.greet", WHO);
        // Getting the same instance back after an unchanged rerun shows that the file was not
        // parsed again.
        assertSame(meta, ConfigManager.getInstance().getConfig("vars.greet"));
        // Each file is opened on every call, and closed again whether it is parsed or not.
        UnixOperatingSystemMXBean system = (UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        // Counts this JVM's open descriptors; the cast to UnixOperatingSystemMXBean fails on
        // platforms without it.
        long open = system.getOpenFileDescriptorCount();
        for (int i = 0; i < 20; i++) {
            EasyEtl.process("vars.greet", WHO);
        }
        // Twenty calls must add fewer than ten descriptors, which would not hold if each call left
        // its file open.
        assertTrue(system.getOpenFileDescriptorCount() - open < 10);
        try {
            // Doubling the separator changes both the text and the file size, so the next process
            // call must parse the file again.
            Files.write(file.toPath(), original.replace("+ '-' +", "+ '--' +").getBytes(StandardCharsets.UTF_8));
            assertEquals("easy--ann/EASY--ANN", EasyEtl.process("vars.greet", WHO).getValue(0, "out"));
            assertNotSame(meta, ConfigManager.getInstance().getConfig("vars.greet"));
        } finally {
            // Restores the file even when an assertion fails, so later runs see the original.
            Files.write(file.toPath(), original.getBytes(StandardCharsets.UTF_8));
        }
        // Restoring the file changes its size again, so the original output has to come back.
        assertEquals("easy-ann/EASY-ANN", EasyEtl.process("vars.greet", WHO).getValue(0, "out"));
    }

    /**
     * A caller's transfer: upper-cases the field of its one input.
     */
    @Data
    @EqualsAndHashCode(callSuper = false)
    public static class UpperMeta extends TransferBaseMeta implements TransferMeta {
        private String field;

        @Override
        public Upper create() {
            return new Upper(this);
        }
    }

    /**
     * Minimal caller transfer. init passes its meta to TransferBase. execute upper-cases the field
     * in the first input RowSet and hands that same RowSet on under the meta's name.
     */
    public static class Upper extends TransferBase implements Transfer {
        private final UpperMeta meta;

        Upper(UpperMeta meta) {
            this.meta = meta;
        }

        @Override
        public void init(Context root) {
            super.init(root, meta);
        }

        @Override
        public Map<String, RowSet> execute() {
            validate();
            RowSet rowSet = inputData.values().iterator().next();
            for (int index = 0; index < rowSet.size(); index++) {
                // A null value in the field would throw NullPointerException at toUpperCase.
                rowSet.setValue(index, meta.getField(), rowSet.<String>getValue(index, meta.getField()).toUpperCase());
            }
            outputData.put(meta.getName(), rowSet);
            return executeNextTrans(outputData);
        }
    }

    @Test
    void callerRulesModuleBuildsItsOwnTransfer() throws Exception {
        // Adds an upper tag under the transfer pattern. The rule creates an UpperMeta, fills its
        // properties from the tag's attributes, and passes it to addTransfer on the object beneath
        // it.
        DigesterRuleFactory.transfer(new DefaultAbstractRulesModule() {
            @Override
            protected void configure() {
                forPattern(TRANSFER_PATTERN + "/upper").createObject().ofType(UpperMeta.class).then().setProperties()
                        .then().setNext("addTransfer").withParameterType(UpperMeta.class);
            }
        });
        File file = new File(transferFolder(), "custom.xml");
        // custom.upper: a method-exec step builds the people RowSet from the rows variable, and
        // the upper step takes that RowSet as its input.
        Files.write(file.toPath(), ("<easy-etl namespace=\"custom\"><transfer name=\"upper\" startPoint=\"people\" output=\"upper\">"
                + "<method-exec name=\"people\" output=\"upper\"><method name=\"people\" expression=\"T(com.privera.easyetl.core.RowSet).createFromMap(rows)\"/></method-exec>"
                + "<upper name=\"upper\" input=\"people\" field=\"name\"/></transfer></easy-etl>").getBytes(StandardCharsets.UTF_8));
        try {
            RowSet upper = EasyEtl.process("custom.upper", Collections.singletonMap("rows", Arrays.asList(row("name", "ann"), row("name", "bob"))));
            // Only the name column exists, so each row is a one-element list.
            assertEquals(Arrays.asList(Arrays.asList("ANN"), Arrays.asList("BOB")), upper.getRows());
        } finally {
            // Deleted even when the test fails, so later runs start without custom.xml.
            Files.delete(file.toPath());
        }
    }
}
