/*
 * Holds the layout settings of one segment: a start and end cell range, row and column steps, a
 * mode and a type kept as enum-name strings, style text, join settings and an ordered list of
 * CellMeta children. Plain setters fill it and addCell appends children. A few derived accessors
 * turn the stored text into indexes or enums on each call rather than caching the result.
 * Equality, hashing and the text form cover every field, so two instances with the same settings
 * and equal cell lists compare equal.
 */
package com.privera.easyetl.extend.transfer.excel;

import com.privera.easyetl.extend.transfer.excel.enums.SegmentMode;
import com.privera.easyetl.extend.transfer.excel.enums.SegmentType;
import com.privera.easyetl.utils.ExcelUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.util.StringUtils;

public class SegmentMeta {

    /**
     * Public string constants that nothing in this class reads, so their values matter only to
     * whatever code looks them up by these names.
     */
    public static final String POS_ROW_KEY = "_pos_row";
    public static final String POS_COL_KEY = "_pos_rol";
    /**
     * SheetMeta.addSegment uses this value as the map key, so two segments with the same name on
     * one sheet replace each other.
     */
    private String name;
    /**
     * 开始行
     */
    private int startRow = -1;
    /**
     * 开始列
     */
    private String startCol;
    /**
     * 模式
     */
    private String mode = SegmentMode.none.name();
    /**
     * 结束行
     */
    private int endRow = -1;
    /**
     * 结束列
     */
    private String endCol;
    /**
     * 重复行集合
     */
    private String rowSet;
    /**
     * 列之间的步长
     */
    private int colStep = 1;
    /**
     * 行之间的步长
     */
    private int rowStep = 1;
    /**
     * 子节点
     */
    private List<CellMeta> cells = new ArrayList<>();
    /**
     * 样式
     */
    private String style;
    /**
     * 样本单元格
     */
    private String styleExp;
    /**
     * 类型
     */
    private String type = SegmentType.row.name();

    /**
     * 合并列目标
     */
    private String joinColTarget;

    /**
     * 合并列所依赖的字段
     */
    private String[] joinColField;

    /**
     * 合并行目标
     */
    private String joinRowTarget;

    /**
     * 合并行所依赖的字段
     */
    private String[] joinRowField;

    /**
     * Shifts the stored row down by one, so startRow 5 gives 4. If the default -1 is never set,
     * the result is -2. The value is boxed into a new Integer on each call.
     */
    public Integer getStartRowIndex() {
        return this.startRow - 1;
    }

    /**
     * Passes startCol straight to ExcelUtils.column2Int without the empty check that endCol()
     * applies, so whatever that method does with a null or blank column happens here.
     */
    public Integer startColIndex() {
        return ExcelUtils.column2Int(this.startCol);
    }


    /**
     * Looks up the enum by its exact, case-sensitive name; the default is SegmentMode.none. A null
     * mode throws NullPointerException and an unknown name throws IllegalArgumentException.
     */
    public SegmentMode getSegmentMode() {
        return SegmentMode.valueOf(this.mode);
    }

    /**
     * Appends in call order and keeps duplicates. It needs cells to be non-null, so calling it
     * after setCells(null) throws NullPointerException.
     */
    public void addCell(CellMeta cell) {
        this.cells.add(cell);
    }


    /**
     * Returns null for a null or empty type instead of failing, while any other text must match a
     * SegmentType name exactly or valueOf throws IllegalArgumentException. The field starts as
     * SegmentType.row, so null comes back only after setType clears it.
     */
    public SegmentType getSegmentType() {
        if (StringUtils.isEmpty(this.type)) {
            return null;
        }
        return SegmentType.valueOf(this.type);
    }

    /**
     * Returns -1 as the marker when endCol is null or empty, and otherwise converts through
     * ExcelUtils.column2Int, so callers must check for -1 before using the result as an index.
     */
    public Integer endCol() {
        if (StringUtils.isEmpty(this.endCol)) {
            return -1;
        }
        return ExcelUtils.column2Int(this.endCol);
    }

    public String getName() {
        return this.name;
    }

    public int getStartRow() {
        return this.startRow;
    }

    public String getStartCol() {
        return this.startCol;
    }

    public String getMode() {
        return this.mode;
    }

    public int getEndRow() {
        return this.endRow;
    }

    public String getEndCol() {
        return this.endCol;
    }

    public String getRowSet() {
        return this.rowSet;
    }

    public int getColStep() {
        return this.colStep;
    }

    public int getRowStep() {
        return this.rowStep;
    }

    /**
     * Returns the live list, so changes made through it alter this segment and its equals and
     * hashCode results.
     */
    public List<CellMeta> getCells() {
        return this.cells;
    }

    public String getStyle() {
        return this.style;
    }

    public String getStyleExp() {
        return this.styleExp;
    }

    public String getType() {
        return this.type;
    }

    public String getJoinColTarget() {
        return this.joinColTarget;
    }

    public String[] getJoinColField() {
        return this.joinColField;
    }

    public String getJoinRowTarget() {
        return this.joinRowTarget;
    }

    public String[] getJoinRowField() {
        return this.joinRowField;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStartRow(int startRow) {
        this.startRow = startRow;
    }

    public void setStartCol(String startCol) {
        this.startCol = startCol;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setEndRow(int endRow) {
        this.endRow = endRow;
    }

    public void setEndCol(String endCol) {
        this.endCol = endCol;
    }

    public void setRowSet(String rowSet) {
        this.rowSet = rowSet;
    }

    public void setColStep(int colStep) {
        this.colStep = colStep;
    }

    public void setRowStep(int rowStep) {
        this.rowStep = rowStep;
    }

    /**
     * Stores the caller's list itself, so a later addCell writes into that same list.
     */
    public void setCells(List<CellMeta> cells) {
        this.cells = cells;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public void setStyleExp(String styleExp) {
        this.styleExp = styleExp;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setJoinColTarget(String joinColTarget) {
        this.joinColTarget = joinColTarget;
    }

    /**
     * Keeps the caller's array reference, but equals still compares the contents through
     * deepEquals.
     */
    public void setJoinColField(String[] joinColField) {
        this.joinColField = joinColField;
    }

    public void setJoinRowTarget(String joinRowTarget) {
        this.joinRowTarget = joinRowTarget;
    }

    public void setJoinRowField(String[] joinRowField) {
        this.joinRowField = joinRowField;
    }

    /**
     * Compares the int fields first, then each reference field with null-safe equals. cells is
     * compared as a List, so both element order and each CellMeta's own equals matter. The two
     * String arrays are compared by contents with Arrays.deepEquals rather than by reference.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof SegmentMeta)) return false;
        final SegmentMeta other = (SegmentMeta) o;
        // Asks the other object whether it accepts this type, so a subclass that overrides
        // canEqual can refuse equality with a plain SegmentMeta and keep equals symmetric.
        if (!other.canEqual((Object) this)) return false;
        if (this.getStartRow() != other.getStartRow()) return false;
        if (this.getEndRow() != other.getEndRow()) return false;
        if (this.getColStep() != other.getColStep()) return false;
        if (this.getRowStep() != other.getRowStep()) return false;
        final java.lang.Object this$name = this.getName();
        final java.lang.Object other$name = other.getName();
        if (this$name == null ? other$name != null : !this$name.equals(other$name)) return false;
        final java.lang.Object this$startCol = this.getStartCol();
        final java.lang.Object other$startCol = other.getStartCol();
        if (this$startCol == null ? other$startCol != null : !this$startCol.equals(other$startCol)) return false;
        final java.lang.Object this$mode = this.getMode();
        final java.lang.Object other$mode = other.getMode();
        if (this$mode == null ? other$mode != null : !this$mode.equals(other$mode)) return false;
        final java.lang.Object this$endCol = this.getEndCol();
        final java.lang.Object other$endCol = other.getEndCol();
        if (this$endCol == null ? other$endCol != null : !this$endCol.equals(other$endCol)) return false;
        final java.lang.Object this$rowSet = this.getRowSet();
        final java.lang.Object other$rowSet = other.getRowSet();
        if (this$rowSet == null ? other$rowSet != null : !this$rowSet.equals(other$rowSet)) return false;
        final java.lang.Object this$cells = this.getCells();
        final java.lang.Object other$cells = other.getCells();
        if (this$cells == null ? other$cells != null : !this$cells.equals(other$cells)) return false;
        final java.lang.Object this$style = this.getStyle();
        final java.lang.Object other$style = other.getStyle();
        if (this$style == null ? other$style != null : !this$style.equals(other$style)) return false;
        final java.lang.Object this$styleExp = this.getStyleExp();
        final java.lang.Object other$styleExp = other.getStyleExp();
        if (this$styleExp == null ? other$styleExp != null : !this$styleExp.equals(other$styleExp)) return false;
        final java.lang.Object this$type = this.getType();
        final java.lang.Object other$type = other.getType();
        if (this$type == null ? other$type != null : !this$type.equals(other$type)) return false;
        final java.lang.Object this$joinColTarget = this.getJoinColTarget();
        final java.lang.Object other$joinColTarget = other.getJoinColTarget();
        if (this$joinColTarget == null ? other$joinColTarget != null : !this$joinColTarget.equals(other$joinColTarget))
            return false;
        // deepEquals treats two null arrays as equal but counts a null array and an empty array as
        // different.
        if (!java.util.Arrays.deepEquals(this.getJoinColField(), other.getJoinColField())) return false;
        final java.lang.Object this$joinRowTarget = this.getJoinRowTarget();
        final java.lang.Object other$joinRowTarget = other.getJoinRowTarget();
        if (this$joinRowTarget == null ? other$joinRowTarget != null : !this$joinRowTarget.equals(other$joinRowTarget))
            return false;
        if (!java.util.Arrays.deepEquals(this.getJoinRowField(), other.getJoinRowField())) return false;
        return true;
    }

    /**
     * Subclasses that add fields should override this together with equals so that mixed
     * comparisons stay symmetric.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof SegmentMeta;
    }

    /**
     * Folds each field into a running value, multiplying by 59 before adding the next field, and
     * null references add 43. For example, the first step with the default startRow -1 gives 1*59
     * + -1 = 58. It reads the same fields as equals, so equal objects hash alike. Every field is
     * mutable, so an instance changed while held in a hash set or used as a map key will no longer
     * be found.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + this.getStartRow();
        result = result * PRIME + this.getEndRow();
        result = result * PRIME + this.getColStep();
        result = result * PRIME + this.getRowStep();
        final java.lang.Object $name = this.getName();
        result = result * PRIME + ($name == null ? 43 : $name.hashCode());
        final java.lang.Object $startCol = this.getStartCol();
        result = result * PRIME + ($startCol == null ? 43 : $startCol.hashCode());
        final java.lang.Object $mode = this.getMode();
        result = result * PRIME + ($mode == null ? 43 : $mode.hashCode());
        final java.lang.Object $endCol = this.getEndCol();
        result = result * PRIME + ($endCol == null ? 43 : $endCol.hashCode());
        final java.lang.Object $rowSet = this.getRowSet();
        result = result * PRIME + ($rowSet == null ? 43 : $rowSet.hashCode());
        final java.lang.Object $cells = this.getCells();
        result = result * PRIME + ($cells == null ? 43 : $cells.hashCode());
        final java.lang.Object $style = this.getStyle();
        result = result * PRIME + ($style == null ? 43 : $style.hashCode());
        final java.lang.Object $styleExp = this.getStyleExp();
        result = result * PRIME + ($styleExp == null ? 43 : $styleExp.hashCode());
        final java.lang.Object $type = this.getType();
        result = result * PRIME + ($type == null ? 43 : $type.hashCode());
        final java.lang.Object $joinColTarget = this.getJoinColTarget();
        result = result * PRIME + ($joinColTarget == null ? 43 : $joinColTarget.hashCode());
        // Hashes the array contents to match the deepEquals used in equals; a null array
        // contributes 0.
        result = result * PRIME + java.util.Arrays.deepHashCode(this.getJoinColField());
        final java.lang.Object $joinRowTarget = this.getJoinRowTarget();
        result = result * PRIME + ($joinRowTarget == null ? 43 : $joinRowTarget.hashCode());
        result = result * PRIME + java.util.Arrays.deepHashCode(this.getJoinRowField());
        return result;
    }

    /**
     * Prints every field in declaration order, rendering the two String arrays through
     * Arrays.deepToString so their contents appear instead of an array identity.
     */
    @Override
    public String toString() {
        return "SegmentMeta(name=" + this.getName() + ", startRow=" + this.getStartRow() + ", startCol=" + this.getStartCol() + ", mode=" + this.getMode() + ", endRow=" + this.getEndRow() + ", endCol=" + this.getEndCol() + ", rowSet=" + this.getRowSet() + ", colStep=" + this.getColStep() + ", rowStep=" + this.getRowStep() + ", cells=" + this.getCells() + ", style=" + this.getStyle() + ", styleExp=" + this.getStyleExp() + ", type=" + this.getType() + ", joinColTarget=" + this.getJoinColTarget() + ", joinColField=" + java.util.Arrays.deepToString(this.getJoinColField()) + ", joinRowTarget=" + this.getJoinRowTarget() + ", joinRowField=" + java.util.Arrays.deepToString(this.getJoinRowField()) + ")";
    }
}
