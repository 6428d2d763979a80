/*
 * Holds one sheet's configuration: identifying and range values, segments looked up by name,
 * data-validation rules, a freeze setting, column and row sizing lists, a password string and an
 * auto-size flag. Loader code fills it through the setters and add methods, and getSegmentMeta is
 * the path from a target name to its SegmentMeta. Segments and data validations start as empty
 * collections, while columns and rows stay null until the first add, so readers must handle both
 * null and empty. Equality and hashing cover all fields, including the nested segment map.
 */
package com.privera.easyetl.extend.transfer.excel;

import com.privera.easyetl.extend.transfer.excel.output.ColumnMeta;
import com.privera.easyetl.extend.transfer.excel.output.DataValidationMeta;
import com.privera.easyetl.extend.transfer.excel.output.FreezeMeta;
import com.privera.easyetl.extend.transfer.excel.output.RowHeightMeta;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SheetMeta {

    /**
     * name, index, startIndex, groupBy and segments are protected, unlike the other fields, so
     * subclasses and classes in the same package can read and write them without the accessors.
     */
    protected String name;

    /**
     * A boxed Integer, so null means unset; equals and hashCode treat null as its own distinct
     * value.
     */
    protected Integer index;


    protected Integer startIndex;

    private Integer endIndex;

    private String[] match;

    protected String groupBy;

    private String[] rowSet;

    /**
     * An insertion-ordered map keyed by segment name, so iteration follows the order in which
     * segments were added. Re-adding an existing name replaces the value but keeps its original
     * position, and a null name is a legal key.
     */
    protected Map<String, SegmentMeta> segments = new LinkedHashMap<>();

    /**
     * Created eagerly, unlike columns and rows, so getDataValidations returns an empty list until
     * setDataValidations replaces it.
     */
    private List<DataValidationMeta> dataValidations = new ArrayList<>();

    private FreezeMeta freeze;

    private String password;

    /**
     * Stays null until addColumn or setColumns runs, so readers get null rather than an empty list
     * for a sheet with no column entries.
     */
    private List<ColumnMeta> columns;

    private List<RowHeightMeta> rows;

    /**
     * Defaults to false but is boxed, so setAutoSizeColumn(null) is accepted and any caller that
     * unboxes the value must check for null.
     */
    private Boolean autoSizeColumn = Boolean.FALSE;


    /**
     * Keys on meta.getName(), so a null meta throws NullPointerException and a segment whose name
     * matches an earlier one overwrites it without notice.
     */
    public void addSegment(SegmentMeta meta) {
        segments.put(meta.getName(), meta);
    }

    public void addDataValidations(DataValidationMeta meta) {
        dataValidations.add(meta);
    }

    /**
     * Creates the list on first use with zero initial capacity; entries keep call order and
     * duplicates are kept.
     */
    public void addColumn(ColumnMeta meta) {
        if (columns == null) {
            columns = new ArrayList<>(0);
        }
        columns.add(meta);
    }

    public void addRow(RowHeightMeta meta) {
        if (rows == null) {
            rows = new ArrayList<>(0);
        }
        rows.add(meta);
    }

    /**
     * Returns null for a null target, when segments has been set to null, or when no segment has
     * that name, so callers cannot tell these cases apart from the result alone.
     */
    public SegmentMeta getSegmentMeta(String jsonTarget) {
        if (jsonTarget == null || segments == null) {
            return null;
        }
        return segments.get(jsonTarget);
    }

    public String getName() {
        return this.name;
    }

    public Integer getIndex() {
        return this.index;
    }

    public Integer getStartIndex() {
        return this.startIndex;
    }

    public Integer getEndIndex() {
        return this.endIndex;
    }

    public String[] getMatch() {
        return this.match;
    }

    public String getGroupBy() {
        return this.groupBy;
    }

    public String[] getRowSet() {
        return this.rowSet;
    }

    /**
     * Returns the live map, so edits made through it change what getSegmentMeta finds.
     */
    public Map<String, SegmentMeta> getSegments() {
        return this.segments;
    }

    public List<DataValidationMeta> getDataValidations() {
        return this.dataValidations;
    }

    public FreezeMeta getFreeze() {
        return this.freeze;
    }

    public String getPassword() {
        return this.password;
    }

    public List<ColumnMeta> getColumns() {
        return this.columns;
    }

    public List<RowHeightMeta> getRows() {
        return this.rows;
    }

    public Boolean getAutoSizeColumn() {
        return this.autoSizeColumn;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public void setStartIndex(Integer startIndex) {
        this.startIndex = startIndex;
    }

    public void setEndIndex(Integer endIndex) {
        this.endIndex = endIndex;
    }

    public void setMatch(String[] match) {
        this.match = match;
    }

    public void setGroupBy(String groupBy) {
        this.groupBy = groupBy;
    }

    public void setRowSet(String[] rowSet) {
        this.rowSet = rowSet;
    }

    /**
     * If this map is set to null, addSegment throws NullPointerException, while getSegmentMeta
     * guards against it and returns null.
     */
    public void setSegments(Map<String, SegmentMeta> segments) {
        this.segments = segments;
    }

    public void setDataValidations(List<DataValidationMeta> dataValidations) {
        this.dataValidations = dataValidations;
    }

    public void setFreeze(FreezeMeta freeze) {
        this.freeze = freeze;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setColumns(List<ColumnMeta> columns) {
        this.columns = columns;
    }

    public void setRows(List<RowHeightMeta> rows) {
        this.rows = rows;
    }

    public void setAutoSizeColumn(Boolean autoSizeColumn) {
        this.autoSizeColumn = autoSizeColumn;
    }

    /**
     * Follows the same null-safe, field-by-field pattern as SegmentMeta. segments is compared with
     * Map.equals, which ignores insertion order and uses SegmentMeta.equals for each value. The
     * list fields compare in order, and match and rowSet compare by contents.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof SheetMeta)) return false;
        final SheetMeta other = (SheetMeta) o;
        if (!other.canEqual((Object) this)) return false;
        final java.lang.Object this$index = this.getIndex();
        final java.lang.Object other$index = other.getIndex();
        if (this$index == null ? other$index != null : !this$index.equals(other$index)) return false;
        final java.lang.Object this$startIndex = this.getStartIndex();
        final java.lang.Object other$startIndex = other.getStartIndex();
        if (this$startIndex == null ? other$startIndex != null : !this$startIndex.equals(other$startIndex))
            return false;
        final java.lang.Object this$endIndex = this.getEndIndex();
        final java.lang.Object other$endIndex = other.getEndIndex();
        if (this$endIndex == null ? other$endIndex != null : !this$endIndex.equals(other$endIndex)) return false;
        final java.lang.Object this$autoSizeColumn = this.getAutoSizeColumn();
        final java.lang.Object other$autoSizeColumn = other.getAutoSizeColumn();
        if (this$autoSizeColumn == null ? other$autoSizeColumn != null : !this$autoSizeColumn.equals(other$autoSizeColumn))
            return false;
        final java.lang.Object this$name = this.getName();
        final java.lang.Object other$name = other.getName();
        if (this$name == null ? other$name != null : !this$name.equals(other$name)) return false;
        if (!java.util.Arrays.deepEquals(this.getMatch(), other.getMatch())) return false;
        final java.lang.Object this$groupBy = this.getGroupBy();
        final java.lang.Object other$groupBy = other.getGroupBy();
        if (this$groupBy == null ? other$groupBy != null : !this$groupBy.equals(other$groupBy)) return false;
        if (!java.util.Arrays.deepEquals(this.getRowSet(), other.getRowSet())) return false;
        final java.lang.Object this$segments = this.getSegments();
        final java.lang.Object other$segments = other.getSegments();
        if (this$segments == null ? other$segments != null : !this$segments.equals(other$segments)) return false;
        final java.lang.Object this$dataValidations = this.getDataValidations();
        final java.lang.Object other$dataValidations = other.getDataValidations();
        if (this$dataValidations == null ? other$dataValidations != null : !this$dataValidations.equals(other$dataValidations))
            return false;
        final java.lang.Object this$freeze = this.getFreeze();
        final java.lang.Object other$freeze = other.getFreeze();
        if (this$freeze == null ? other$freeze != null : !this$freeze.equals(other$freeze)) return false;
        final java.lang.Object this$password = this.getPassword();
        final java.lang.Object other$password = other.getPassword();
        if (this$password == null ? other$password != null : !this$password.equals(other$password)) return false;
        final java.lang.Object this$columns = this.getColumns();
        final java.lang.Object other$columns = other.getColumns();
        // A null columns list and an empty one count as different, so a sheet whose list was
        // created but is now empty does not equal one that never had columns.
        if (this$columns == null ? other$columns != null : !this$columns.equals(other$columns)) return false;
        final java.lang.Object this$rows = this.getRows();
        final java.lang.Object other$rows = other.getRows();
        if (this$rows == null ? other$rows != null : !this$rows.equals(other$rows)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof SheetMeta;
    }

    /**
     * Uses the same 59 and 43 scheme as SegmentMeta over the fields that equals reads. The
     * segments term folds in each SegmentMeta's hashCode, so changing any contained segment
     * changes this sheet's hash.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final java.lang.Object $index = this.getIndex();
        result = result * PRIME + ($index == null ? 43 : $index.hashCode());
        final java.lang.Object $startIndex = this.getStartIndex();
        result = result * PRIME + ($startIndex == null ? 43 : $startIndex.hashCode());
        final java.lang.Object $endIndex = this.getEndIndex();
        result = result * PRIME + ($endIndex == null ? 43 : $endIndex.hashCode());
        final java.lang.Object $autoSizeColumn = this.getAutoSizeColumn();
        result = result * PRIME + ($autoSizeColumn == null ? 43 : $autoSizeColumn.hashCode());
        final java.lang.Object $name = this.getName();
        result = result * PRIME + ($name == null ? 43 : $name.hashCode());
        result = result * PRIME + java.util.Arrays.deepHashCode(this.getMatch());
        final java.lang.Object $groupBy = this.getGroupBy();
        result = result * PRIME + ($groupBy == null ? 43 : $groupBy.hashCode());
        result = result * PRIME + java.util.Arrays.deepHashCode(this.getRowSet());
        final java.lang.Object $segments = this.getSegments();
        result = result * PRIME + ($segments == null ? 43 : $segments.hashCode());
        final java.lang.Object $dataValidations = this.getDataValidations();
        result = result * PRIME + ($dataValidations == null ? 43 : $dataValidations.hashCode());
        final java.lang.Object $freeze = this.getFreeze();
        result = result * PRIME + ($freeze == null ? 43 : $freeze.hashCode());
        final java.lang.Object $password = this.getPassword();
        result = result * PRIME + ($password == null ? 43 : $password.hashCode());
        final java.lang.Object $columns = this.getColumns();
        result = result * PRIME + ($columns == null ? 43 : $columns.hashCode());
        final java.lang.Object $rows = this.getRows();
        result = result * PRIME + ($rows == null ? 43 : $rows.hashCode());
        return result;
    }

    /**
     * Includes every field, printing the nested segments through SegmentMeta.toString and the
     * arrays through Arrays.deepToString.
     */
    @Override
    public String toString() {
        return "SheetMeta(name=" + this.getName() + ", index=" + this.getIndex() + ", startIndex=" + this.getStartIndex() + ", endIndex=" + this.getEndIndex() + ", match=" + java.util.Arrays.deepToString(this.getMatch()) + ", groupBy=" + this.getGroupBy() + ", rowSet=" + java.util.Arrays.deepToString(this.getRowSet()) + ", segments=" + this.getSegments() + ", dataValidations=" + this.getDataValidations() + ", freeze=" + this.getFreeze() + ", password=" + this.getPassword() + ", columns=" + this.getColumns() + ", rows=" + this.getRows() + ", autoSizeColumn=" + this.getAutoSizeColumn() + ")";
    }
}
