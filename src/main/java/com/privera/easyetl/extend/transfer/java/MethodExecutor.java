/*
 * Evaluates each configured expression through the context, stores the results in outputData and
 * passes them to the next transfer. In byRow mode each expression runs for every row of the first
 * input row set and writes into a named column of that set, so later expressions see the set as
 * earlier ones left it. In once mode an expression runs one time over all inputs and its result
 * becomes an output row set. setMeta must be called before init, which hands the meta to the base
 * class.
 */
package com.privera.easyetl.extend.transfer.java;

import com.privera.easyetl.core.Context;
import com.privera.easyetl.core.RowSet;
import com.privera.easyetl.core.Transfer;
import com.privera.easyetl.core.TransferBase;
import com.privera.easyetl.exception.TransferException;
import com.privera.easyetl.extend.transfer.java.enums.MethodExecuteType;

import java.util.List;
import java.util.Map;

public class MethodExecutor extends TransferBase implements Transfer {

    private MethodExecuteMeta meta;
    /**
     * Taken from the first input when execute starts; byRow mode extends it in place.
     */
    private RowSet            inputRowSet;

    @Override
    public MethodExecuteMeta getMeta() {
        return meta;
    }

    public void setMeta( MethodExecuteMeta meta ) {
        this.meta = meta;
    }

    @Override
    public Map<String, RowSet> execute() throws TransferException {
        super.validate();
        if ( inputData != null && !inputData.isEmpty() ) {
            inputRowSet = inputData.values().iterator().next();
        }

        for ( MethodMeta method : meta.getMethods() ) {
            if ( MethodExecuteType.byRow.equals( meta.methodExecuteType() ) ) {
                processRow( method );
            } else {
                processOnce( method );
            }
        }
        return executeNextTrans( this.outputData );
    }

    /**
     * 对象方式执行，非Rowset
     *
     * @param method 方法对象
     */
    private void processOnce( MethodMeta method ) throws TransferException {
        if ( inputData != null && !inputData.isEmpty() ) {
            context.putAll( this.inputData );
        }
        Object result = context.getValue( method.getExpression() );

        if ( result instanceof RowSet ) {
            // A row-set result named like the step is stored under the step's name, any other
            // under its method name: step 'm1' with method 'a' gives the key 'a'.
            if ( method.getName().equals( meta.getName() ) ) {
                ( ( RowSet ) result ).setName( meta.getName() );
                inputRowSet = ( RowSet ) result;
                this.outputData.put( meta.getName(), ( RowSet ) result );
            } else {
                ( ( RowSet ) result ).setName( method.getName() );
                this.outputData.put( method.getName(), ( RowSet ) result );
            }
        } else {
            // A non-row-set result is wrapped in a one-row set and always keyed by the step's
            // name, so a later such method replaces an earlier one's entry.
            this.outputData.put( meta.getName(), RowSet.createSingleRowSet( method.getName(), result ) );
        }

    }

    /**
     * 逐行执行
     *
     * @param method 方法对象
     */
    private void processRow( MethodMeta method ) throws TransferException {
        boolean newField = true;
        // With no name the expression still runs for each row, but its result is discarded.
        if ( method.getName() != null ) {
            // An unknown name adds a column, which pads every row with null; an existing column is
            // overwritten in place.
            if ( !( inputRowSet.getColIndexByName( method.getName() ) >= 0 ) ) {
                inputRowSet.addColumns( method.getName() );
            } else {
                newField = false;
            }
        }
        int index = 0;
        for ( List<Object> rowData : inputRowSet.getRows() ) {
            putRowDataToContext( inputRowSet, index );
            Object result = context.getValue( method.getExpression() );
            if ( method.getName() != null ) {
                if ( newField ) {
                    // The added column is the last one, so its slot is the row's final cell; with
                    // three columns, adding 'total' makes rows four long and writes to index 3.
                    rowData.set( rowData.size() - 1, result );
                } else {
                    inputRowSet.setValue( index, method.getName(), result );
                }
            }
            index++;
        }
        this.outputData.put( meta.getName(), inputRowSet );
    }

    @Override
    public void init( Context root ) throws TransferException {
        super.init( root, this.meta );
    }

    @Override
    public void dispose() {
        super.dispose();
    }

}
