/*
 * Holds a table as a list of column names plus rows, where each row is a list of values aligned by
 * position with those columns. Column lookup is a case-insensitive linear scan, and most accessors
 * go through getColIndexByName and getRow, so cell (i, j) is rows.get(i).get(j). Factory methods
 * build tables from maps or objects, groupBy splits rows by one column's value, and toMap and
 * toObject convert back. Rows are added by reference when grouping, adding or merging.
 */
package com.privera.easyetl.core;

import com.privera.easyetl.utils.ClassUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.SneakyThrows;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;

/**
 * <p>
 * 数据及
 *
 */
@Data
public class RowSet {
    private String name;

    private List<String> columns;

    /**
     * Each inner list is one row whose positions follow columns; rows given to addRow are not
     * checked for length.
     */
    private List<List<Object>> rows;

    public RowSet() {
        this.columns = new ArrayList<>();
        this.rows = new ArrayList<>();
    }

    /**
     * Keeps the caller's list itself, so later addColumns calls also change that list.
     */
    public RowSet(List<String> columns) {
        this.columns = columns;
        this.rows = new ArrayList<>();
    }

    public RowSet(String... columns) {
        this.columns = Arrays.stream(columns).collect(Collectors.toList());
        this.rows = new ArrayList<>();
    }

    /**
     * <p>添加列</p>
     * @param columns
     * @return
     */
    public RowSet addColumns(String... columns) {
        return addColumns(Arrays.stream(columns).collect(Collectors.toList()));
    }

    /**
     * <p>添加列</p>
     * @param columns
     * @return
     */
    public RowSet addColumns(List<String> columns) {
        // Names already present are skipped, ignoring case. Each new column is appended and every
        // existing row gets a trailing null so rows stay aligned. Example: columns [a,b] with row
        // [1,2], plus addColumns("b","c"), gives [a,b,c] and [1,2,null].
        columns.forEach(column -> {
            if (!exists(column)) {
                this.columns.add(column);
                for (List<Object> row : rows) {
                    row.add(null);
                }
            }
        });
        return this;
    }

    /**
     * <p>新增一行</p>
     * @param row 行数据
     * @return 当前对象
     */
    public RowSet addRow(List<Object> row) {
        // The list is stored as given, and its length is not compared with columns.
        this.getRows().add(row);
        return this;
    }


    /**
     * <p>根据字段分组</p>
     * @param inputData 输入的数据源
     * @param fieldName 分组字段
     * @return 分组的数据
     */
    public static Map<Object, Map<String, RowSet>> groupBy(Map<String, RowSet> inputData, String fieldName) {
        // An empty or blank fieldName makes Spring's Assert throw IllegalArgumentException.
        Assert.hasText(fieldName, "\u5206\u7ec4\u5b57\u6bb5\u4e0d\u80fd\u4e3a\u7a7a");
        // Inverts per-table groupings so the outer key is the group value and the inner map goes
        // from table name to that table's rows for the value.
        Map<Object, Map<String, RowSet>> result = new LinkedHashMap<>();
        inputData.forEach((key, value) -> {
            // A table without the field yields an empty grouping, so it adds no keys here but is
            // still filled in below.
            Map<Object, RowSet> groupResult = value.groupBy(fieldName);
            groupResult.forEach((groupKey, groupValue) -> {
                Map<String, RowSet> rowSetMap = result.get(groupKey);
                // A group key seen for the first time gets a new map; re-putting an existing one
                // is harmless.
                if (rowSetMap == null) {
                    rowSetMap = new LinkedHashMap<>();
                }
                rowSetMap.put(key, groupValue);
                result.put(groupKey, rowSetMap);
            });
        });
        // Ensures every group key covers every input table name, giving missing pairs an empty
        // table with a copy of that table's columns. Example: tables A and B grouped by x, where
        // only A has x=1, gives 1 -> {A: rows, B: empty}.
        for (Map.Entry<Object, Map<String, RowSet>> resultEntry : result.entrySet()) {
            for (Map.Entry<String, RowSet> rowSetEntry : inputData.entrySet()) {
                if (resultEntry.getValue().get(rowSetEntry.getKey()) == null) {
                    RowSet nullDataRowSet = new RowSet();
                    List<String> columns = rowSetEntry.getValue().getColumns();
                    nullDataRowSet.setColumns(new ArrayList<>(columns));
                    resultEntry.getValue().put(rowSetEntry.getKey(), nullDataRowSet);
                }
            }
        }
        return result;
    }

    /**
     * 创建独体数据集
     *
     * @param name  字段名
     * @param value 字段值
     */
    public static RowSet createSingleRowSet(String name, Object value) {
        RowSet rowSet = new RowSet();
        rowSet.getColumns().add(name);
        List<Object> row = new ArrayList<>();
        row.add(value);
        rowSet.getRows().add(row);
        return rowSet;
    }

    /**
     * <p>根据字段分组</p>
     * @param fieldName 分组字段
     * @return 返回分组后的数据
     */
    public Map<Object, RowSet> groupBy(String fieldName) {
        // Buckets rows by the column's value in first-seen order, with null values grouped under
        // NullObject.getInstance() instead of null.
        Map<Object, RowSet> result = new LinkedHashMap<>();
        int colIndex = getColIndexByName(fieldName);
        // An unknown column yields an empty map rather than an error.
        if (colIndex < 0) {
            return result;
        }
        if (rows == null) {
            return result;
        }
        // The counter follows the loop so getValue reads the same row being iterated.
        AtomicInteger rowIndex = new AtomicInteger();
        for (List<Object> row : rows) {
            final Object value = getValue(rowIndex.getAndIncrement(), colIndex);
            final Object key = value == null ? NullObject.getInstance() : value;
            RowSet rowSet = result.get(key);
            if (rowSet == null) {
                // Every group shares this table's columns list, so adding a column through any
                // group changes the list for all groups and the source.
                rowSet = new RowSet(columns);
            }
            // Rows are shared, so editing a cell in a group also edits the source row.
            rowSet.addRow(row);
            result.put(key, rowSet);
        }
        return result;
    }

    /**
     * <p>获取行数量</p>
     * @return 行数量
     */
    public int size() {
        // A null rows list counts as zero rows.
        if (rows != null) {
            return rows.size();
        }
        return 0;
    }

    /**
     * <p>获取行指定位置的具体值</p>
     * @param rowIndex 行号
     * @param colIndex 列号
     * @return 数值
     */
    public Object getValue(int rowIndex, int colIndex) {
        // getRow throws for an out-of-range row index, so this check only catches a stored null
        // row. A column index past the row's end returns null instead of throwing.
        List<Object> row = getRow(rowIndex);
        if (row == null) {
            return null;
        }
        if (colIndex >= row.size()) {
            return null;
        }
        return getRow(rowIndex).get(colIndex);
    }

    /**
     * <p>获取行指定位置的具体值</p>
     * @param rowIndex  行号
     * @param fieldName 字段名
     * @param <T>       返回值
     * @return 数值
     */
    public <T> T getValue(int rowIndex, String fieldName) {
        // An unknown column returns null, but the row is indexed directly, so a row shorter than
        // the column index throws IndexOutOfBoundsException.
        int colIndex = getColIndexByName(fieldName);
        if (colIndex == -1) {
            return null;
        }
        return (T) getRow(rowIndex).get(colIndex);
    }


    /**
     * <p>根据列名字找到索引</p>
     * @param fieldName 列名字
     * @return 索引位置
     */
    public int getColIndexByName(String fieldName) {
        // Returns the first column that matches ignoring case, or -1. Example: columns [Id, Name]
        // with "name" gives 1. Blank names make Assert throw.
        Assert.hasText(fieldName, "\u5206\u7ec4\u5b57\u6bb5\u4e0d\u80fd\u4e3a\u7a7a");
        AtomicInteger index = new AtomicInteger();
        for (String column : columns) {
            if (column.equalsIgnoreCase(fieldName)) {
                return index.get();
            }
            index.getAndIncrement();
        }
        return -1;
    }

    /**
     * 判断列名是否存在
     *
     * @param fieldName 字段名称
     */
    public boolean exists(String fieldName) {
        return getColIndexByName(fieldName) != -1;
    }


    /**
     * <p>获取指定的行</p>
     * @param rowIndex 行序号
     * @return
     */
    public List<Object> getRow(int rowIndex) {
        // Throws IndexOutOfBoundsException outside 0..size()-1.
        return rows.get(rowIndex);
    }


    /**
     * <p>设置指定列的值</p>
     * @param rowIndex 行号
     * @param name     列名
     * @param value    设置列的值
     */
    public void setValue(int rowIndex, String name, Object value) {
        // An unknown name gives index -1, which makes set throw IndexOutOfBoundsException.
        getRow(rowIndex).set(getColIndexByName(name), value);

    }

    /**
     * 打印数据集
     */
    public void print() {
        // Writes the header and then each row to standard output as comma-joined text, showing
        // nulls as "null".
        printRow(this.columns);
        rows.forEach(this::printRow);
    }

    private void printRow(List<?> list) {
        StringJoiner joiner = new StringJoiner(",");
        for (Object value : list) {
            joiner.add(value == null ? "null" : value.toString());
        }
        System.out.println(joiner.toString());
    }

    /**
     * <p> 添加空行</p>
     * @return 行号
     */
    public Integer addEmptyRow() {
        List<Object> row = new ArrayList<>();
        columns.forEach(column -> row.add(null));
        addRow(row);
        // Returns the new row's index, for example 3 when the table held 3 rows before the call.
        return this.size() - 1;
    }

    /**
     * <p>根据列名和数据集合生成对象</p>
     * @param columns 列名，键，标题
     * @param rows    数据
     * @return 返回数据集
     */
    public static RowSet createFormColumnAndData(LinkedHashMap<String, String> columns, List<Map<?, ?>> rows) {
        // Header titles come from the map values in insertion order, while cells are read by the
        // matching keys. Example: {id: "ID"} puts row.get("id") under column "ID".
        RowSet rowSet = new RowSet(new ArrayList<>(columns.values()));
        for (Map<?, ?> row : rows) {
            List<Object> rowData = new ArrayList<>();
            columns.forEach((key, value) -> rowData.add(row.get(key)));
            rowSet.addRow(rowData);
        }
        return rowSet;
    }

    /**
     * <p>将数据集转成Map列表</p>
     * @return Map列表
     */
    public List<Map<String, Object>> toMap() {
        List<Map<String, Object>> list = new ArrayList<>();
        int size = size();
        for (int index = 0; index < size; index++) {
            Map<String, Object> row = new LinkedHashMap<>();
            // Values are read by column name, so if two columns differ only in case, both keys get
            // the first column's value.
            for (String field : this.columns) {
                row.put(field, getValue(index, field));
            }
            list.add(row);
        }
        return list;
    }


    @SneakyThrows
    public <T> List<T> toObject(Class<T> clazz) {
        // Each field is filled from the column with the same name, ignoring case, and fields with
        // no column get null, which throws for primitive fields. newInstance needs an accessible
        // no-arg constructor, and its checked exceptions escape through @SneakyThrows.
        List<Field> fields = ClassUtils.getFields(clazz);
        fields.forEach(f -> f.setAccessible(true));
        List<T> list = new ArrayList<>();
        for (int index = 0; index < size(); index++) {
            T t = clazz.newInstance();
            for (Field field : fields) {
                field.set(t, getValue(index, field.getName()));
            }
            list.add(t);
        }
        return list;
    }

    /**
     * <p>整个对象导入旧的对象</p>
     * @param rowSet 数据
     */
    public void putAll(RowSet rowSet) {
        // Rows are appended only when both tables have the same column names in the same order,
        // compared case-sensitively. Otherwise the call does nothing.
        if (columns.size() == rowSet.getColumns().size()) {
            for (int index = 0; index < columns.size(); index++) {
                String sourceColumn = columns.get(index);
                String targetColumn = rowSet.getColumns().get(index);
                if (!sourceColumn.equals(targetColumn)) {
                    return;
                }
            }
            for (List<Object> rowData : rowSet.getRows()) {
                this.addRow(rowData);
            }
        }
    }

    /**
     * 从map中创建
     *
     * @param list
     * @param <K>
     * @param <V>
     * @return
     */
    public static <K, V> RowSet createFromMap(List<Map<K, V>> list) {
        RowSet rowSet = new RowSet();
        // Null or empty input gives a table with no columns and no rows.
        if (CollectionUtils.isEmpty(list)) {
            return rowSet;
        }
        // Columns come only from the first map's keys, in its iteration order, with a null key
        // named "null". Every map is then read by those names, so missing keys become null cells
        // and extra keys in later maps are dropped.
        Map<K, V> meta = list.get(0);
        //初始化表头
        rowSet.addColumns(meta.keySet().stream().map(obj -> obj == null ? "null" : obj.toString()).collect(Collectors.toList()));
        //插入数据
        for (Map<K, V> map : list) {
            List<Object> row = new ArrayList<>();
            for (String name : rowSet.getColumns()) {
                row.add(map.get(name));
            }
            rowSet.addRow(row);
        }
        return rowSet;
    }

    /**
     * 对象转DataSet
     *
     * @param list
     * @param clazz
     * @return
     */
    @SneakyThrows
    public static <T> RowSet createFromObject(List<T> list, Class<T> clazz) {
        RowSet rowSet = new RowSet();
        if (CollectionUtils.isEmpty(list)) {
            return rowSet;
        }
        //属性集合
        List<Field> fields = ClassUtils.getFields(clazz);
        fields.forEach(f -> f.setAccessible(true));
        rowSet.addColumns(fields.stream().map(Field::getName).collect(Collectors.toList()));
        // Each object gets a fresh empty row filled field by field. Because the table starts
        // empty, index always equals the row just added.
        int index = 0;
        for (T object : list) {
            rowSet.addEmptyRow();
            for (Field field : fields) {
                rowSet.setValue(index, field.getName(), field.get(object));
            }
            index++;
        }
        return rowSet;
    }
}
