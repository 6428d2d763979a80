/*
 * Combines exactly two input row sets into one output row set named by the meta, then passes it to
 * the next transfer. Left, right and inner joins run a nested loop: for each outer row the
 * generated match expression is evaluated in the context with both row indexes set, and the
 * right-side columns of the first matching inner row are appended to the outer row. The outer join
 * instead groups both sides by their key field and emits one row per distinct key. init must run
 * before execute because it creates the output row set.
 */
package com.privera.easyetl.extend.transfer.join;

import com.privera.easyetl.core.Context;
import com.privera.easyetl.core.EasyConstant;
import com.privera.easyetl.core.NullObject;
import com.privera.easyetl.core.RowSet;
import com.privera.easyetl.core.Transfer;
import com.privera.easyetl.core.TransferBase;
import com.privera.easyetl.exception.TransferException;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.Data;
import org.springframework.util.StringUtils;

@Data
public class Join extends TransferBase implements Transfer {

    private final JoinMeta meta;

    /**
     * Created empty in init and filled by a single join call.
     */
    private RowSet outputRowSet;

    public Join( JoinMeta meta ) {
        this.meta = meta;
    }

    @Override
    public void init( Context root ) throws TransferException {
        super.init( root, this.meta );
        this.outputRowSet = new RowSet();
        this.outputRowSet.setName( this.meta.getName() );
    }

    @Override
    public Map<String, RowSet> execute() throws TransferException {
        super.validate();
        // Inputs are looked up by the first two names in meta.getInput(), so those names must be
        // the keys of inputData.
        if ( this.inputData.values().size() != 2 ) {
            throw new TransferException( "Join的数据集长度必须为2" );
        }
        if ( StringUtils.isEmpty( this.meta.getLeftField() ) || StringUtils.isEmpty( this.meta.getRightField() ) ) {
            throw new TransferException( "Join: 左关联字段与右关联字段不能为空" );
        }
        // The match expression reaches each input by its name in the context.
        this.context.putAll( this.inputData );
        switch ( this.meta.joinType() ) {
        case left:
            return joinByLeftOrRightOrInner( inputData.get( this.meta.getInput()[ 0 ] ), inputData.get( this.meta.getInput()[ 1 ] ), false );
        case right:
            // A right join swaps the sides: the second input drives the outer loop and its columns
            // come first.
            return joinByLeftOrRightOrInner( inputData.get( this.meta.getInput()[ 1 ] ), inputData.get( this.meta.getInput()[ 0 ] ), false );
        case inner:
            return joinByLeftOrRightOrInner( inputData.get( this.meta.getInput()[ 0 ] ), inputData.get( this.meta.getInput()[ 1 ] ), true );
        default:
            // Any other join type is handled as a full outer join.
            return joinByOuter( inputData.get( this.meta.getInput()[ 0 ] ), inputData.get( this.meta.getInput()[ 1 ] ) );
        }
    }

    private Map<String, RowSet> joinByOuter( RowSet leftRowSet, RowSet rightRowSet ) {
        this.outputRowSet.addColumns( leftRowSet.getColumns() );
        this.outputRowSet.addColumns( rightRowSet.getColumns() );
        Set<Object> keys = getKeys( leftRowSet, this.meta.getLeftField() );
        Set<Object> rightKeys = getKeys( rightRowSet, this.meta.getRightField() );
        Map<Object, RowSet> leftRowMap = leftRowSet.groupBy( this.meta.getLeftField() );
        Map<Object, RowSet> rightRowMap = rightRowSet.groupBy( this.meta.getRightField() );
        // Keys keep first-seen order: left keys come first, then right keys not seen on the left.
        keys.addAll( rightKeys );
        // The counter matches the position of the row each call appends, since the output set
        // starts empty from init.
        AtomicInteger index = new AtomicInteger();
        for ( Object key : keys ) {
            RowSet leftKeyRowSet = leftRowMap.get( key );
            RowSet rightKeyRowSet = rightRowMap.get( key );
            addToOutputRowSet( this.outputRowSet, leftKeyRowSet, rightKeyRowSet, leftRowSet.getColumns(), rightRowSet.getColumns(), index.getAndIncrement() );
        }
        this.outputData.put( this.meta.getName(), this.outputRowSet );
        return executeNextTrans( outputData );
    }

    /**
     * Builds one output row from the first row of each side's key group; a side without the key
     * contributes nulls.
     */
    private void addToOutputRowSet( RowSet outputRowSet, RowSet leftRowSet, RowSet rightRowSet, List<String> leftColumns, List<String> rightColumns, int index ) {
        outputRowSet.addEmptyRow();
        for ( String column : leftColumns ) {
            Object value = getFirstValue( leftRowSet, column );
            outputRowSet.setValue( index, column, value );
        }
        for ( String column : rightColumns ) {
            Object value = outputRowSet.getValue( index, column );
            // A right column whose cell is already non-null, such as one named like a left column
            // that had a value, keeps the left value.
            if ( value == null ) {
                value = getFirstValue( rightRowSet, column );
                outputRowSet.setValue( index, column, value );
            }
        }

    }

    private Object getFirstValue( RowSet rowSet, String name ) {
        // A missing group means the key occurs only on the other side.
        if ( rowSet == null ) {
            return null;
        }
        if ( rowSet.size() < 1 ) {
            return null;
        }
        return rowSet.getValue( 0, name );
    }

    private Set<Object> getKeys( RowSet rowSet, String field ) {
        int index = rowSet.getColIndexByName( field );
        Set<Object> keys = new LinkedHashSet<>();
        List<List<Object>> rowData = rowSet.getRows();
        for ( List<Object> row : rowData ) {
            // A null key is kept as NullObject, the key groupBy files null values under.
            keys.add( row.get( index ) == null ? NullObject.getInstance() : row.get( index ) );
        }
        return keys;

    }

    private Map<String, RowSet> joinByLeftOrRightOrInner( RowSet leftRowSet, RowSet rightRowSet, boolean inner ) {
        this.outputRowSet.addColumns( leftRowSet.getColumns() );
        this.outputRowSet.addColumns( rightRowSet.getColumns() );

        int leftRowSize = leftRowSet.size();
        int rightRowSize = rightRowSet.size();
        // Right column names are the output columns after the left ones; left [id,a] and right
        // [rid,b] give [id,a,rid,b] and this list [rid,b].
        List<String> rightValueMetaList = this.outputRowSet.getColumns().subList( leftRowSet.getColumns().size(), this.outputRowSet.getColumns().size() );
        for ( int leftIndex = 0; leftIndex < leftRowSize; leftIndex++ ) {
            this.context.put( EasyConstant.LEFT_INDEX, leftIndex );
            List<Object> row = leftRowSet.getRow( leftIndex );
            int rightIndex = 0;
            while ( rightIndex < rightRowSize ) {
                this.context.put( EasyConstant.RIGHT_INDEX, rightIndex );
                String condition = this.meta.getCondition();
                if ( this.meta.getLeftField() != null && this.meta.getRightField() != null ) {
                    condition = this.meta.condition4Field();
                }
                // The expression must yield a Boolean.
                if ( ( Boolean ) this.context.getValue( condition ) ) {
                    for ( String column : rightValueMetaList ) {
                        row.add( rightRowSet.getValue( rightIndex, column ) );
                    }
                    // An inner join adds a left row only when it matched.
                    if ( inner ) {
                        this.outputRowSet.addRow( row );
                    }
                    // Only the first matching right row is used, so several right rows with the
                    // same key still yield one output row per left row.
                    break;
                }
                rightIndex++;
            }
            // Unmatched rows are kept with null in each right column, as long as matched rows.
            if ( !inner ) {
                while ( row.size() < this.outputRowSet.getColumns().size() ) {
                    row.add( null );
                }
                this.outputRowSet.addRow( row );
            }
        }
        this.outputData.put( this.meta.getName(), this.outputRowSet );
        return executeNextTrans( this.outputData );
    }

    @Override
    public JoinMeta getMeta() {
        return meta;
    }
}
