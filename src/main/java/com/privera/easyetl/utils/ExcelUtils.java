/*
 * Converts between spreadsheet column letters and zero-based indexes, and scales a width by 256/6
 * into a capped integer.
 */
package com.privera.easyetl.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ExcelUtils {

    private final static BigDecimal _256 = new BigDecimal("256");
    private final static BigDecimal _6 = new BigDecimal("6");
    private final static BigDecimal _184 = new BigDecimal("184");
    private final static Integer _255X256 = 65280;


    /**
     * 根据列名获取在第几列
     * @param column A=0 AA=26 B=1 C=2
     * @return
     */
    public static int column2Int(String column) {
        //数列的和
        int result=0;
        // Letters are read as a base-26 number with digits A=1 to Z=26, then shifted to
        // zero-based: AA gives 1*26+1=27, minus 1 is 26.
        String colLetterUpper=column.trim().toUpperCase();
        for (int index = 0; index < colLetterUpper.length(); index++) {
            result+=(colLetterUpper.charAt(index) - 0x41 + 1) * (int) Math.pow(26,colLetterUpper.length()-(index)-1);
        }
        return result-1;
    }

    /**
     * 根据索引获取列名
     * @param column
     * @return
     */
    public static String int2Column(int column) {
        int system=26;
        char[] digArr=new char[100];
        int ind=0;
        // Works on the one-based value and maps a zero remainder to Z; for 26, col=27 gives A,
        // then (27-1)/26=1 gives A, and reading back reversed gives AA.
        for(int col=column+1;col>0;col=(col-1)/system){
            int mod=col%system;
            if(mod==0){
                mod=system;
            }
            digArr[ind++]=dig2Char(mod);
        }
        StringBuffer bf=new StringBuffer(ind);
        for(int i=ind-1;i>=0;i--){
            bf.append(digArr[i]);
        }
        return bf.toString();
    }

    private static char dig2Char(int dig){
        int acs=dig-1+65;
        return (char)acs;
    }


    public static Integer getPixel(Integer width){
        // Rounds 256*width/6 up: width 10 gives 2560/6=426.67, so 427; results at or above 65280
        // (255*256) are capped there.
        Integer result = _256.multiply(new BigDecimal(width)).divide(_6, RoundingMode.CEILING).intValue();
        if (result < _255X256) {
            return result;
        }
        return _255X256;
    }
}
