/*
 * Groups dotted message key strings for field validation failures and for database row, table and
 * index errors, so callers can refer to a key by constant instead of by literal.
 */
package ar.com.branonix.core.db.storage;

public class ErrorKey {

    /**
     * Keys for per-field checks: a required value, a range, a decimal count, one key per data type
     * suffix, and a field that does not exist.
     */
    public static String CAMPO_REQUERIDO="error.campo.requerido";
    public static String CAMPO_RANGO="error.campo.rango";
    public static String CAMPO_DECIMALCOUNT="error.campo.decimalcount";
    public static String CAMPO_TIPODATO_N="error.campo.tipodato.n";
    public static String CAMPO_TIPODATO_S="error.campo.tipodato.s";
    public static String CAMPO_TIPODATO_F="error.campo.tipodato.f";
    public static String CAMPO_TIPODATO_I="error.campo.tipodato.i";
    public static String CAMPO_TIPODATO_T="error.campo.tipodato.t";
    public static String CAMPO_TIPODATO_P="error.campo.tipodato.p";
    public static String CAMPO_TIPODATO_L="error.campo.tipodato.l";
    public static String CAMPO_TIPODATO_D="error.campo.tipodato.d";
    public static String CAMPO_NOEXISTE="error.campo.noexiste";


    /**
     * Keys for the outcome of row find, update, insert and delete, and for table and index
     * problems.
     */
    public static String DB_ROWS_FIND = "error.db.rows.find";
    public static String DB_ROWS_UPDATE = "error.db.rows.update";
    public static String DB_ROWS_INSERT = "error.db.rows.insert";
    public static String DB_ROWS_DELETE = "error.db.rows.delete";
    public static String DB_TABLE = "error.db.table";
    public static String DB_INDEX = "error.db.index";

}
