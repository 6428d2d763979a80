/*
 * Holds Join's key fields, match condition and join type name, creates the Join and generates the
 * key-match expression.
 */
package com.privera.easyetl.extend.transfer.join;

import com.privera.easyetl.core.TransferBaseMeta;
import com.privera.easyetl.core.TransferMeta;
import com.privera.easyetl.extend.transfer.join.enums.JoinType;
import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = false)
@Data
public class JoinMeta extends TransferBaseMeta implements TransferMeta {
    private String leftField;
    private String rightField;
    private String condition;
    private String type = JoinType.left.name();

    public JoinType joinType() {
        // type must equal a JoinType constant name exactly; valueOf throws
        // IllegalArgumentException otherwise.
        return JoinType.valueOf( this.type );
    }

    @Override
    public Join create() {
        return new Join( this );
    }

    public String condition4Field() {
        // With inputs [a,b], leftField id and rightField aid, a left join gives
        // objectFunction.equals(#a.getValue(#leftIndex,'id'),#b.getValue(#rightIndex,'aid')); a
        // right join swaps the two index names.
        StringBuilder condition = new StringBuilder();
        condition.append( "objectFunction.equals(" );
        // A right join walks the second input in the outer loop, under leftIndex.
        boolean right = JoinType.right.equals( joinType() );
        condition.append( "#" ).append( this.getInput()[ 0 ] ).append( right ? ".getValue(#rightIndex,'" : ".getValue(#leftIndex,'" ).append( this.leftField ).append( "')" ).append( "," );
        condition.append( "#" ).append( this.getInput()[ 1 ] ).append( right ? ".getValue(#leftIndex,'" : ".getValue(#rightIndex,'" ).append( this.rightField ).append( "')" ).append( ")" );
        return condition.toString();
    }
}
