/*
 * Describes a font with plain values and builds a matching POI Font in a workbook;
 * CellStyleMeta.create calls create once for each style that has a font.
 */
package com.privera.easyetl.extend.transfer.excel;

import lombok.Data;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.util.StringUtils;

@Data
public class FontMeta {

    private String name;
    /**
     * Font height in points, passed to setFontHeightInPoints; the default is 10.
     */
    private short size = 10;

    /**
     * Name of an IndexedColors constant. create calls getIndex on getIndexColor's result without a
     * null check, so this must be non-empty when create runs.
     */
    private String color = "BLACK";
    private Boolean italic = Boolean.FALSE;
    private Boolean strikeout = Boolean.FALSE;
    private Boolean bold = Boolean.FALSE;

    public IndexedColors getIndexColor() {
        if (StringUtils.isEmpty(color)) {
            return null;
        }
        return IndexedColors.valueOf(color);
    }


    public Font create(Workbook workbook) {
        Font font = workbook.createFont();
        // Without a name the font keeps the workbook's default one.
        if (!StringUtils.isEmpty(name)) {
            font.setFontName(name);
        }
        font.setCharSet(Font.DEFAULT_CHARSET);
        font.setColor(getIndexColor().getIndex());
        font.setItalic(italic);
        font.setStrikeout(strikeout);
        font.setBold(bold);
        font.setFontHeightInPoints(size);
        return font;
    }

}
