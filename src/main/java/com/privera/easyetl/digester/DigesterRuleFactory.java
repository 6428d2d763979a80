/*
 * Holds the two ordered lists of Digester rule modules, one for the global configuration file and
 * one for transfer files, filled once in the static block. Both lists start with EasyRulesModule,
 * so either kind of document turns its root element into a Config object that later rules attach
 * their objects to. Callers read a list through global() or transfer() and can append more modules
 * through the overloads that take a module.
 */
package com.privera.easyetl.digester;

import com.privera.easyetl.digester.module.EasyRulesModule;
import com.privera.easyetl.digester.module.global.DataSourceRulesModule;
import com.privera.easyetl.digester.module.global.GlobalDictRulesModule;
import com.privera.easyetl.digester.module.global.GlobalVariableRulesModule;
import com.privera.easyetl.digester.module.transfer.TransferRulesModule;
import com.privera.easyetl.digester.module.transfer.dict.TransferDictRulesModule;
import com.privera.easyetl.digester.module.transfer.dictlookup.DictLookupRulesModule;
import com.privera.easyetl.digester.module.transfer.excel.input.ExcelInputRulesModule;
import com.privera.easyetl.digester.module.transfer.excel.output.ExcelOutputRulesModule;
import com.privera.easyetl.digester.module.transfer.java.MethodRulesModule;
import com.privera.easyetl.digester.module.transfer.join.JoinRulesModule;
import com.privera.easyetl.digester.module.transfer.sort.SorterRulesModule;
import com.privera.easyetl.digester.module.transfer.sql.SqlExecRulesModule;
import com.privera.easyetl.digester.module.transfer.sql.SqlVariableRulesModule;
import com.privera.easyetl.digester.module.transfer.validator.ValidatorRulesModule;
import com.privera.easyetl.digester.module.transfer.variable.TransferVariableRulesModule;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.digester3.binder.RulesModule;

/**
 * 工具类
 */
public class DigesterRuleFactory {

    /**
     * Modules for the global file: root Config, global variables, global dictionaries and data
     * sources.
     */
    private final static List<RulesModule> GLOBAL = new ArrayList<>();

    /**
     * Modules for transfer files: the root Config, the transfer element itself, and the rules for
     * each step type nested under it.
     */
    private final static List<RulesModule> TRANSFER = new ArrayList<>();

    static {
        // 全局
        GLOBAL.add(new EasyRulesModule());
        // Each module adds its own patterns, so their order here decides the order in which rules
        // matching the same pattern fire.
        GLOBAL.add(new GlobalVariableRulesModule());
        GLOBAL.add(new GlobalDictRulesModule());
        GLOBAL.add(new DataSourceRulesModule());
        // 转换
        TRANSFER.add(new EasyRulesModule());
        TRANSFER.add(new TransferRulesModule());
        TRANSFER.add(new TransferVariableRulesModule());
        TRANSFER.add(new TransferDictRulesModule());
        TRANSFER.add(new SorterRulesModule());
        TRANSFER.add(new JoinRulesModule());
        TRANSFER.add(new MethodRulesModule());
        TRANSFER.add(new ValidatorRulesModule());
        TRANSFER.add(new DictLookupRulesModule());
        TRANSFER.add(new SqlExecRulesModule());
        TRANSFER.add(new SqlVariableRulesModule());
        TRANSFER.add(new ExcelOutputRulesModule());
        TRANSFER.add(new ExcelInputRulesModule());
    }

    /**
     * Returns the shared list itself, not a copy, so changes made through it reach every later
     * caller.
     */
    public static List<RulesModule> global() {
        return GLOBAL;
    }
    /**
     * Appends to the same shared list, so only readers that take the list after this call see the
     * new module.
     */
    public static void global(RulesModule module) {
        GLOBAL.add(module);
    }

    public static List<RulesModule> transfer() {
        return TRANSFER;
    }
    /**
     * Appends to the shared transfer list, after all the built-in modules.
     */
    public static void transfer(RulesModule module) {
        TRANSFER.add(module);
    }
}
