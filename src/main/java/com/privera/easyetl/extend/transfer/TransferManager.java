/*
 * Runs a transfer described by a TransferMeta within a Context and collects the named RowSets it
 * produces. A plain meta gets its transfer executed and then disposed. A module meta is walked
 * from each start point: the transaction end point is recorded in the context, then proxied
 * transfers are created for the start point and everything reachable through its outputs and
 * inputs, and then the start point runs. Created transfers are cached in a map kept in the context
 * under Transfer.CONTEXT_NAME, so each name gets one instance per context, wrapped by
 * TransferTransactionHandler for commit and rollback.
 */
package com.privera.easyetl.extend.transfer;

import com.privera.easyetl.core.Context;
import com.privera.easyetl.core.EasyConstant;
import com.privera.easyetl.core.RowSet;
import com.privera.easyetl.core.Transfer;
import com.privera.easyetl.core.TransferMeta;
import com.privera.easyetl.exception.TransferException;
import com.privera.easyetl.extend.transaction.TransferTransactionHandler;
import com.privera.easyetl.extend.transfer.module.TransferModuleMeta;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * transfer manager class
 */
public class TransferManager {

    private static final Logger log = LoggerFactory.getLogger(TransferManager.class);
    /**
     * Eager singleton; it holds no per-run state, since everything lives in the Context passed in.
     */
    private static final TransferManager manager = new TransferManager();

    private TransferManager() {

    }

    public static TransferManager getInstance() {
        return manager;
    }

    /**
     * do transfer
     *
     * @param transferMeta transfer meta
     * @param context      context
     * @return return
     */
    public RowSet doTransfer(TransferMeta transferMeta, Context context) throws TransferException {
        // Top-level entry: after the run, the cached transfers are removed from the context, so a
        // later run creates fresh ones.
        Map<String, RowSet> result = doTransfer(transferMeta, null, context);
        context.remove(Transfer.CONTEXT_NAME);
        if (result.values().size() > 0) {
            // Takes the first value of a HashMap, whose order is unspecified; with one result that
            // is the result, and with none the method returns null.
            return (RowSet) result.values().toArray()[0];
        }
        return null;
    }

    public Map<String, RowSet> doTransfer(TransferMeta transferMeta, TransferModuleMeta parentTransferMeta, Context context) throws TransferException {
        if (transferMeta == null) {
            throw new TransferException("transferMeta 不能为空");
        }
        Map<String, RowSet> result = new HashMap<>();
        // Module metas go through processTransferModule, which recurses back here; other metas run
        // directly.
        if (transferMeta instanceof TransferModuleMeta) {
            TransferModuleMeta moduleMeta = (TransferModuleMeta) transferMeta;
            processTransferModule(context, result, moduleMeta);
        } else {
            // Uses the cached, proxied transfer, so the dispose below passes through the
            // transaction handler and may commit.
            Transfer transfer = getTransfer(transferMeta, context);
            log.info("开始处理:{},类型:{}", transferMeta.getName(), transferMeta.getClass().getSimpleName());
            transfer.init(context);
            result = transfer.execute();
            // On the end-point transfer, dispose commits and closes all of the context's
            // connections.
            transfer.dispose();
        }
        if (parentTransferMeta != null && transferMeta.getOutput() != null) {
            return result;
        }
        return result;
    }

    private void processTransferModule(Context context, Map<String, RowSet> result, TransferModuleMeta moduleMeta) throws TransferException {
        // A module with no transfers leaves the result empty.
        if (!CollectionUtils.isEmpty(moduleMeta.getTransfers().values())) {
            // The module's own transfer is created and initialised before any start point runs.
            moduleMeta.create().init(context);
            // Start points run in declared order, and each records its own end point before its
            // transfers are created.
            for (String startPointName : moduleMeta.getStartPoint()) {
                TransferMeta startPointMeta = moduleMeta.getTransfers().get(startPointName);
                if (startPointMeta == null) {
                    throw new TransferException("未找到开始节点:" + startPointName);
                }
                // 设置事务结束节点
                setTransactionEndPoint(context, startPointMeta, moduleMeta.getTransfers());
                // 初始化所有节点，包括输出节点和输入节点
                initTransfer(startPointMeta,context,moduleMeta);
                // A TransferException carrying a row set, such as validation messages, becomes the
                // module's whole result, whatever its output names, and ends the module; any other
                // failure propagates and skips the remaining start points.
                Map<String, RowSet> subResult = null;
                try {
                    // Passes the module as parent; a start point that is itself a module is
                    // processed the same way.
                    subResult = doTransfer(startPointMeta, moduleMeta, context);
                } catch (TransferException te) {
                    result.clear();
                    result.putAll(handleExceptionInfo(subResult, te));
                    return;
                }
                if (subResult != null) {
                    // Example: module output {a} and sub-result {a, b} add only a to the result;
                    // with no module output, both are added.
                    outputResult(result, moduleMeta, subResult);
                }
            }
        }
    }

    /**
     * 递归初始化所有的节点
     *
     * @param startPointMeta
     * @param context
     * @param moduleMeta
     */
    private void initTransfer(TransferMeta startPointMeta,Context context,TransferModuleMeta moduleMeta) throws TransferException {
        // 初始化本节点
        Transfer transfer = getTransfer(startPointMeta, context);
        // 初始化输出节点
        if(startPointMeta.getOutput()!=null){
            // Only names not yet in the context's transfer cache are followed; the start point is
            // cached before this loop, so cycles and shared nodes are visited once.
            for(String outputName: startPointMeta.getOutput()){
                if(getTransferMap(context).get(outputName)==null){
                    transfer = getTransfer(moduleMeta.getTransfers().get(outputName),context);
                    initTransfer((TransferMeta) transfer.getMeta(),context,moduleMeta);
                }
            }
        }
        // 初始化输入节点
        if(startPointMeta.getInput()!=null){
            for(String inputName: startPointMeta.getInput()){
                if(getTransferMap(context).get(inputName)==null){
                    transfer = getTransfer(moduleMeta.getTransfers().get(inputName),context);
                    if(transfer!=null){
                        initTransfer((TransferMeta) transfer.getMeta(),context,moduleMeta);
                    }
                }
            }
        }
    }

    private void outputResult(Map<String, RowSet> result, TransferModuleMeta moduleMeta, Map<String, RowSet> subResult) {
        // A declared output name missing from the sub-result is still stored, with a null value.
        if (moduleMeta.getOutput() != null && moduleMeta.getOutput().length > 0) {
            for (String outputRowSetName : moduleMeta.getOutput()) {
                result.put(outputRowSetName, subResult.get(outputRowSetName));
            }
        } else {
            result.putAll(subResult);
        }
    }

    private Map<String, RowSet> handleExceptionInfo(Map<String, RowSet> subResult, TransferException te) throws TransferException {
        // A row set on the exception becomes a one-entry map keyed by its name; an exception
        // without one is rethrown unchanged.
        if (te.getException() != null) {
            subResult = new HashMap<>(1);
            subResult.put(te.getException().getName(), te.getException());
            return subResult;
        } else {
            throw te;
        }
    }

    private void setTransactionEndPoint(Context context, TransferMeta startPointMeta, Map<String, TransferMeta> metaMap) throws TransferException {
        TransferMeta endTransferMeta = getTransactionEndPoint(context, startPointMeta, metaMap);
        context.put(EasyConstant.TRANSACTION_END_META, endTransferMeta);
    }

    /**
     * Follows outputs depth-first, and with several outputs the end point of the last one listed
     * wins. Example: A outputs [B, C], B outputs [D], C has none; D is found first and then
     * replaced by C.
     */
    private TransferMeta getTransactionEndPoint(Context context, TransferMeta startPointMeta, Map<String, TransferMeta> metaMap) throws TransferException {
        // 没有输出的节点本身就是结束节点
        if (startPointMeta.getOutput() == null) {
            return startPointMeta;
        }
        // An empty output array skips the loop and returns null, and the handler constructor then
        // fails for lack of an end point.
        TransferMeta endMeta = null;
        for (String name : startPointMeta.getOutput()) {
            TransferMeta transMeta = metaMap.get(name);
            if (transMeta.getOutput() != null) {
                endMeta = getTransactionEndPoint(context, transMeta, metaMap);
            } else {
                endMeta = transMeta;
            }
        }
        return endMeta;
    }

    private Transfer getTransfer(String name, Map<String, TransferMeta> metaMap, Context context) throws TransferException {
        return getTransfer(metaMap.get(name), context);
    }

    private Transfer getTransfer(TransferMeta transferMeta, Context context) throws TransferException {
        // A null meta gives null, which initTransfer checks for when following inputs.
        if (transferMeta == null) {
            return null;
        }
        Map<String, Transfer> transferMap = getTransferMap(context);
        // A cache hit returns the existing proxy without initialising it again.
        Transfer transfer = transferMap.get(transferMeta.getName());
        if (transfer == null) {
            transfer = transferMeta.create();
            // Initialised before wrapping, so this call never reaches the handler's commit check.
            transfer.init(context);
            // The handler reads the end point from the context now, so a transfer keeps the end
            // point in force when it was first created.
            TransferTransactionHandler handler = new TransferTransactionHandler(transfer, context);
            // The proxy implements only the Transfer interface, so callers cannot cast it to the
            // concrete class.
            transfer = (Transfer) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{Transfer.class}, handler);
            transferMap.put(transferMeta.getName(), transfer);
        }
        return transfer;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Transfer> getTransferMap(Context context) {
        Map<String, Transfer> transferMap = (Map<String, Transfer>) context.get(Transfer.CONTEXT_NAME);
        // Created lazily on first use and shared by every later lookup with the same context.
        if (transferMap == null) {
            transferMap = new HashMap<>();
            context.put(Transfer.CONTEXT_NAME, transferMap);
        }
        return transferMap;
    }
}
