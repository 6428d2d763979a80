/*
 * Sorts the rows of exactly one incoming row set by an ordered list of field rules, then passes
 * that same row set to the next transfers under this transfer's name. execute checks the input and
 * the rules, builds a single comparator chain from the rules, sorts the row list in place, stores
 * the row set in outputData and calls executeNextTrans. Each rule's comparator looks up its column
 * index once, before sorting begins. init hands the context and meta to the base class and starts
 * with an empty output row set, which execute replaces.
 */
package com.privera.easyetl.extend.transfer.sort;

import com.privera.easyetl.core.Context;
import com.privera.easyetl.core.RowSet;
import com.privera.easyetl.core.Transfer;
import com.privera.easyetl.core.TransferBase;
import com.privera.easyetl.exception.TransferException;
import com.privera.easyetl.extend.transfer.sort.enums.SortType;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * @description 排序控件实现
 */
public class Sorter extends TransferBase implements Transfer {
    private static final Logger log = LoggerFactory.getLogger(Sorter.class);
    private final SorterMeta meta;
    /**
     * Empty after init; after execute it is the input row set object itself.
     */
    private RowSet outputRowSet;


    /**
     * 构造函数
     *
     * @param meta 元数据
     */
    public Sorter(SorterMeta meta) {
        this.meta = meta;
    }


    /**
     * 执行
     *
     * @return 返回值
     * @throws TransferException 转试异常
     */
    @Override
    public Map<String, RowSet> execute() throws TransferException {
        // 检验
        super.validate();
        // 排序只能对一个结果集进行
        if (inputData.values().size() != 1) {
            // Zero inputs fail here, as do two or more.
            throw new TransferException("每次只能对一个结果集进行排序,请调整名称为:[" + meta.getName() + "]的输入");
        }
        // Spring's isEmpty is true for a null list as well as an empty one.
        if (CollectionUtils.isEmpty(meta.getSorts())) {
            throw new TransferException("请设置名称为:[" + meta.getName() + "]的排序规则");
        }
        outputRowSet = inputData.values().iterator().next();
        // An empty row set skips comparator building, so an unknown sort field is not reported
        // when there are no rows.
        if(outputRowSet.size() > 0){
            List<List<Object>>  rowData = outputRowSet.getRows();
            // The comparator is built before sort starts, so an unknown field throws while the
            // rows are still in their old order.
            rowData.sort(generateComparator(outputRowSet));
        }
        // The output is keyed by this transfer's name even when nothing was sorted.
        outputData.put(this.meta.getName(), outputRowSet);
        // 开始执行下一个控件
        return executeNextTrans(outputData);
    }

    /**
     * 控件初始化
     *
     * @param root 排序控件初始化方法,一般的初始化工作都在这里
     */
    @Override
    public void init(Context root) throws TransferException {
        super.init(root, meta);
        outputRowSet = new RowSet();
    }
    /**
     * Later rules only break ties left by earlier ones. Example: rules [age asc, name desc] on
     * rows (30,b),(25,a),(30,c) give (25,a),(30,c),(30,b).
     */
    private Comparator<List<Object>> generateComparator(RowSet rowSet){
        // 首先生成第一个
        SortMeta firstSortMeta = meta.firstSortMeta();
        Comparator<List<Object>> comparator = generateSingleComparator(rowSet , firstSortMeta);
        List<SortMeta> metas = meta.getSorts();
        for (int index = 1; index < metas.size() ; index++){
            comparator = comparator.thenComparing(generateSingleComparator(rowSet , metas.get(index)));
        }
        return comparator;
    }

    private Comparator<List<Object>> generateSingleComparator(RowSet rowSet , SortMeta sortMeta){
        // The index is resolved once per rule, not once per comparison.
        int colIndex = rowSet.getColIndexByName(sortMeta.getField());
        if(colIndex<0){
            // TransferException is thrown here without a throws clause, so it is unchecked.
            throw new TransferException("排序器:["+meta.getName()+"]未找到字段为["+sortMeta.getField()+"]的字段,无法完成排序");
        }
        Comparator<List<Object>> comparator = (o1, o2) -> {
            Object value1 = o1.get(colIndex);
            Object value2 = o2.get(colIndex);
            // Nulls rank below every non-null value, so they come first in ascending order, and
            // reversed() moves them to the end for desc. Two nulls tie.
            if(value1 == null && value2 == null){
                return 0;
            }
            if(value1 == null){
                return -1;
            }
            if(value2 == null){
                return  1;
            }
            // Only the first value's compareTo is used. A non-Comparable value makes the pair tie,
            // and the stable List.sort then keeps their current order.
            if(value1 instanceof Comparable){
                return ((Comparable) value1).compareTo(value2);
            }
            return 0;
        };
        // Any order type other than desc, null included, sorts ascending.
        if (SortType.desc.equals(sortMeta.getOrderType())){
            comparator = comparator.reversed();
        }
        return comparator;
    }


    /**
     * 获取控件的元数据
     *
     * @return 控件的元数据
     */
    @Override
    public SorterMeta getMeta() {
        return meta;
    }


    /**
     * Gets output row set.
     *
     * @return the output row set
     */
    public RowSet getOutputRowSet() {
        return outputRowSet;
    }

    /**
     * Sets output row set.
     *
     * @param outputRowSet the output row set
     */
    public void setOutputRowSet(RowSet outputRowSet) {
        this.outputRowSet = outputRowSet;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof Sorter)) return false;
        final Sorter other = (Sorter) o;
        // canEqual lets a subclass that overrides it refuse to equal a plain Sorter, which keeps
        // equals symmetric.
        if (!other.canEqual((Object) this)) return false;
        final Object this$meta = this.getMeta();
        final Object other$meta = other.getMeta();
        if (this$meta == null ? other$meta != null : !this$meta.equals(other$meta)) return false;
        final Object this$outputRowSet = this.getOutputRowSet();
        final Object other$outputRowSet = other.getOutputRowSet();
        if (this$outputRowSet == null ? other$outputRowSet != null : !this$outputRowSet.equals(other$outputRowSet))
            return false;
        return true;
    }

    @Override
    protected boolean canEqual(Object other) {
        return other instanceof Sorter;
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing the same two fields. With both null the result is
        // (1*59+43)*59+43 = 6061.
        final int PRIME = 59;
        int result = 1;
        final Object $meta = this.getMeta();
        result = result * PRIME + ($meta == null ? 43 : $meta.hashCode());
        final Object $outputRowSet = this.getOutputRowSet();
        result = result * PRIME + ($outputRowSet == null ? 43 : $outputRowSet.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "Sorter(meta=" + this.getMeta() + ", outputRowSet=" + this.getOutputRowSet() + ")";
    }
}
