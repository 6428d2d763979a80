/*
 * Collects a module's configuration: variables and dictionaries in insertion order, plus child
 * transfer configurations keyed by name. It also acts as a start transfer configuration and
 * creates the TransferModule that applies the variables and dictionaries at init.
 */
package com.privera.easyetl.extend.transfer.module;

import com.privera.easyetl.core.StartTransferMeta;
import com.privera.easyetl.core.TransferBaseMeta;
import com.privera.easyetl.core.TransferMeta;
import com.privera.easyetl.extend.dict.DictionaryMeta;
import com.privera.easyetl.extend.variable.VariableMeta;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.ToString;

@Data
@ToString(callSuper = true)
public  class TransferModuleMeta extends TransferBaseMeta implements TransferMeta, StartTransferMeta {

    private List<VariableMeta>   variables   = new ArrayList<>();
    private List<DictionaryMeta> dictionaries = new ArrayList<>();
    /**
     * The LinkedHashMap keeps insertion order. Adding a transfer under an existing name replaces
     * its configuration but keeps its original position.
     */
    private Map<String,TransferMeta>    transfers    = new LinkedHashMap<>();

    public void addVariable(VariableMeta meta){
        variables.add(meta);
    }
    public void addDictionary(DictionaryMeta meta){
        dictionaries.add(meta);
    }
    public void addTransfer(TransferMeta meta){
        // The key is the configuration's own name, so that name should be set before the
        // configuration is added.
        transfers.put(meta.getName(), meta);
    }

    @Override
    public TransferModule create() {
        return new TransferModule(this);
    }

}
