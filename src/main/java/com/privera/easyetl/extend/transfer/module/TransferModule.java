/*
 * Prepares a module's shared root context at init. It evaluates each variable expression against
 * the root and stores the result under the variable's name. It then creates and initialises each
 * dictionary and stores it by name, where DictLookup later fetches it. Variables are added first,
 * so each dictionary's initialisation receives a root that already holds them. execute processes
 * no rows and returns null.
 */
package com.privera.easyetl.extend.transfer.module;

import com.privera.easyetl.core.Context;
import com.privera.easyetl.core.RowSet;
import com.privera.easyetl.core.Transfer;
import com.privera.easyetl.core.TransferBase;
import com.privera.easyetl.exception.EasyEtlException;
import com.privera.easyetl.exception.TransferException;
import com.privera.easyetl.extend.dict.Dictionary;
import com.privera.easyetl.extend.dict.DictionaryMeta;
import com.privera.easyetl.extend.variable.VariableMeta;

import java.util.List;
import java.util.Map;

import org.springframework.util.CollectionUtils;

public class TransferModule extends TransferBase implements Transfer {

    private final TransferModuleMeta meta;

    public TransferModule(TransferModuleMeta meta) {
        this.meta = meta;
    }

    @Override
    public void init(Context root) throws TransferException {
        super.init(root, meta);
        //添加变量
        addVariable(root);
        //添加字典
        addDictionary(root);

    }

    private void addDictionary(Context root) {
        List<DictionaryMeta> dictionaries = meta.getDictionaries();
        // A null or empty list adds nothing.
        if (!CollectionUtils.isEmpty(dictionaries)){
            // The lambda parameter meta shadows the field, so inside it refers to the
            // DictionaryMeta, not the module configuration.
            dictionaries.forEach(meta -> {
                Dictionary dictionary = meta.create();
                //手动初始化
                dictionary.afterProperties(root);
                // A dictionary with the same name as an earlier root entry replaces it.
                root.put(meta.getName(), dictionary);
            });
        }
    }

    private void addVariable(Context root) {
        List<VariableMeta> variables = meta.getVariables();
        if (!CollectionUtils.isEmpty(variables)){
            for (VariableMeta variable : variables) {
                // Each value is stored before the next expression is evaluated, in list order.
                Object value = root.getValue(variable.getExpression());
                root.put(variable.getName(), value);
            }
        }
    }

    @Override
    public Map<String, RowSet> execute() throws EasyEtlException {
        return null;
    }


}
