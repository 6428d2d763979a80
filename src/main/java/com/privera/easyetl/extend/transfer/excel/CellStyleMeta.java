/*
 * Holds a cell style described by plain strings, mostly Apache POI enum constant names, and turns
 * it into a POI CellStyle for a given workbook. The getPoi* accessors convert each string to its
 * enum, or give null when the string is empty. create reads those accessors, sets only the parts
 * that are present, and hands the font to FontMeta.create.
 */
package com.privera.easyetl.extend.transfer.excel;

import lombok.Data;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.util.StringUtils;

@Data
public class CellStyleMeta {


    private String name;


    private String format;

    /**
     * 背景色
     */
    private String bgColor;

    /**
     * 前景色
     */
    private String fgColor;

    /**
     * 左边框
     */
    private String leftBorder;
    /**
     * 右边框
     */
    private String rightBorder;
    /**
     * 上边框
     */
    private String topBorder;
    /**
     * 下边框
     */
    private String bottomBorder;
    /**
     * Shorthand border for all four sides; setAllBorder applies it before the per-side fields, so
     * any of leftBorder, rightBorder, topBorder or bottomBorder overrides it for its own side.
     */
    private String border;
    private String alignment;
    private String verticalAlignment;

    /**
     * These Boolean flags default to false and are unboxed into the POI setters on every create
     * call.
     */
    private Boolean hidden = Boolean.FALSE;

    private FontMeta font;
    /**
     * create always writes this value, so a built style is unlocked unless this is set to true.
     */
    private Boolean locked = Boolean.FALSE;
    private String fillPattern;
    private Boolean wrapText = Boolean.FALSE;

    /**
     * Each getPoi* accessor maps its string field to the POI enum constant of exactly that name,
     * for example "YELLOW" to IndexedColors.YELLOW. An empty or null string gives null, and an
     * unknown name makes valueOf throw IllegalArgumentException.
     */
    public IndexedColors getPoiBgColor() {
        if (StringUtils.isEmpty(bgColor)) {
            return null;
        }
        return IndexedColors.valueOf(bgColor);
    }

    public IndexedColors getPoiFgColor() {
        if (StringUtils.isEmpty(fgColor)) {
            return null;
        }
        return IndexedColors.valueOf(fgColor);
    }

    public BorderStyle getPoiLeftBorder() {
        if (StringUtils.isEmpty(leftBorder)) {
            return null;
        }
        return BorderStyle.valueOf(leftBorder);
    }

    public BorderStyle getPoiRightBorder() {
        if (StringUtils.isEmpty(rightBorder)) {
            return null;
        }
        return BorderStyle.valueOf(rightBorder);
    }

    public BorderStyle getPoiTopBorder() {
        if (StringUtils.isEmpty(topBorder)) {
            return null;
        }
        return BorderStyle.valueOf(topBorder);
    }

    public BorderStyle getPoiBottomBorder() {
        if (StringUtils.isEmpty(bottomBorder)) {
            return null;
        }
        return BorderStyle.valueOf(bottomBorder);
    }

    public BorderStyle getPoiBorder() {
        if (StringUtils.isEmpty(border)) {
            return null;
        }
        return BorderStyle.valueOf(border);
    }

    public HorizontalAlignment getPoiHorizontalAlignment() {
        if (StringUtils.isEmpty(alignment)) {
            return null;
        }
        return HorizontalAlignment.valueOf(alignment);
    }

    public VerticalAlignment getPoiVerticalAlignment() {
        if (StringUtils.isEmpty(verticalAlignment)) {
            return null;
        }
        return VerticalAlignment.valueOf(verticalAlignment);
    }


    public FillPatternType getPoiFillPatternType() {
        if (StringUtils.isEmpty(fillPattern)) {
            return null;
        }
        return FillPatternType.valueOf(fillPattern);
    }

    /**
     * Each call adds a new style to the workbook, so callers that need the same look many times
     * should reuse the returned style.
     */
    public CellStyle create(Workbook workbook) {
        CellStyle cellStyle = workbook.createCellStyle();
        setAllBorder(cellStyle);
        if (null != getPoiHorizontalAlignment()) {
            cellStyle.setAlignment(getPoiHorizontalAlignment());
        }
        if (null != getPoiVerticalAlignment()) {
            cellStyle.setVerticalAlignment(getPoiVerticalAlignment());
        }

        if (null != getFont()) {
            // A new font is created in the workbook for every style built here.
            cellStyle.setFont(getFont().create(workbook));
        }
        cellStyle.setWrapText(wrapText);
        // 设置了前景色时使用实心填充
        if (!StringUtils.isEmpty(getFgColor())) {
            cellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            // getPoiFgColor cannot return null here because fgColor was just checked to be
            // non-empty.
            cellStyle.setFillForegroundColor(getPoiFgColor().getIndex());
        }

        // A set fillPattern replaces the SOLID_FOREGROUND pattern chosen above but keeps the
        // foreground colour, and bgColor is applied only in this branch. For example, fgColor
        // YELLOW, bgColor WHITE and fillPattern THIN_HORZ_BANDS give yellow and white bands, while
        // bgColor without fillPattern has no effect.
        if (!StringUtils.isEmpty(getFillPattern())) {
            IndexedColors bgColor = getPoiBgColor();
            if (null != bgColor) {
                cellStyle.setFillBackgroundColor(bgColor.getIndex());
            }
            cellStyle.setFillPattern(getPoiFillPatternType());
        }
        cellStyle.setLocked(locked);
        if (!StringUtils.isEmpty(format)) {
            // getFormat returns the index of this format string and adds the string to the
            // workbook's formats if it is not there yet.
            DataFormat dataFormat = workbook.createDataFormat();
            cellStyle.setDataFormat(dataFormat.getFormat(format));
        }
        cellStyle.setHidden(hidden);
        return cellStyle;
    }

    /**
     * The shared border is set first and each non-null side then overwrites its own side. For
     * example, border THIN with topBorder THICK gives thin left, right and bottom borders and a
     * thick top.
     */
    private void setAllBorder(CellStyle cellStyle) {
        BorderStyle border = getPoiBorder();
        if (null != border) {
            cellStyle.setBorderLeft(border);
            cellStyle.setBorderRight(border);
            cellStyle.setBorderTop(border);
            cellStyle.setBorderBottom(border);
        }
        BorderStyle leftBorder = getPoiLeftBorder();
        if (null != leftBorder) {
            cellStyle.setBorderLeft(leftBorder);
        }
        BorderStyle rightBorder = getPoiRightBorder();
        if (null != rightBorder) {
            cellStyle.setBorderRight(rightBorder);
        }
        BorderStyle topBorder = getPoiTopBorder();
        if (null != topBorder) {
            cellStyle.setBorderTop(topBorder);
        }
        BorderStyle bottomBorder = getPoiBottomBorder();
        if (null != bottomBorder) {
            cellStyle.setBorderBottom(bottomBorder);
        }
    }
}
