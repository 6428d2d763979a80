/*
 * Kinds of SQL a SqlMeta holds: select queries or other statements.
 */
package com.privera.easyetl.extend.transfer.sql.enums;

public enum SqlType {
    select,
    execute;
}
