/*
 * Prints one database record on the default printer after turning it into a printable form. The
 * record, either loaded by primary key or passed in, is changed in place using the entity's field
 * structure. Foreign keys get the referenced row attached, fixed-list codes become their texts,
 * and logical fields become check or cross markers. Child rows from TABRELA_TIPO_PARTE relations
 * are collected recursively, completed the same way and stored under "ENTIDADES_HIJAS" before the
 * table goes to PrinterManager. The database and printer managers are created on first use and
 * kept for the life of the instance.
 */
package ar.com.branonix.core.ui.custom.screen.helper;

import android.content.Context;
import android.widget.Toast;

import ar.com.branonix.core.DkCoreContext;
import ar.com.branonix.core.R;
import ar.com.branonix.core.db.storage.DKCrudManager;
import ar.com.branonix.core.db.storage.DKDBException;
import ar.com.branonix.core.db.storage.DkRelationManager;
import ar.com.branonix.core.db.storage.DkStructureManager;
import ar.com.branonix.core.db.sync.DKDBConstantes;
import ar.com.branonix.core.print.I_Printer;
import ar.com.branonix.core.print.PrinterManager;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class GestorImpresion {

    private static final String _VERSION = "$Id: GestorImpresion.java 676 2010-11-30 17:56:56Z author $";

    private static final boolean DEBUG = false;

    public static final String CODIGO = ":::CODIGO:::";

    /**
     * Marker stored in a logical field whose value is "1", giving ":::CODIGO:::CHECK"; CODIGO_CRUZ
     * marks every other value.
     */
    public static final String CODIGO_CHECK = CODIGO + "CHECK";

    public static final String CODIGO_CRUZ = CODIGO + "CRUZ";

    /**
     * These managers start as null and are created lazily by their getters, so read them through
     * the getters.
     */
    private DKCrudManager dkCrudManager;

    private PrinterManager printerManager;

    private DkStructureManager dkStructureManager;

    private DkRelationManager dkRelationManager;

    private I_Printer i_Printer;

    /**
     * Prints nothing when the key does not match exactly one row or the lookup fails, because
     * getRegistro then returns null.
     */
    public void imprimirRegistro(String nombreEntidad, String pk) {
        Hashtable registro = getRegistro(nombreEntidad, pk);
        if (registro == null) {
            return;
        }
        imprimirRegistro(nombreEntidad, registro);
    }

    /**
     * The registro table is modified before printing, so callers that keep it will see the
     * replaced values and added keys.
     */
    public void imprimirRegistro(String nombreEntidad, Hashtable registro) {
        // ************** Completa los campos
        // ********************//
    	
        completarCampos(nombreEntidad, registro);
        // ************** FIN Completa los campos
        // ********************//

        Context context = (Context) DkCoreContext.getInstance()
                .getValueFromAppContext("APP_CONTEXT");

        PrinterManager pm = getPrinterManager();
        // Sends the record to the default printer and port; print errors come back through the
        // shared I_Printer callback as a toast.
        pm.print(getI_Printer(), pm.getDefaultPrinter(),
                pm.getDefaultPrinterPort(), nombreEntidad, registro);
    }

    /**
     * Completa los campos del registro para la impresion: claves foraneas,
     * listas fijas y campos logicos. Tambien agrega los registros hijos.
     * 
     * @param nombreEntidad
     * @param registro
     */
    private void completarCampos(String nombreEntidad, Hashtable registro) {
        DKCrudManager crudManger = getDkCrudManager();

        Hashtable xregistro = null;
        // Maps each field name of the entity to a table describing that field. Its type decides
        // how the field is rewritten, and fields of other types are left as they are.
        xregistro = getDkStructureManager().getEstructuraByEntity(
                nombreEntidad);

        Enumeration keys = xregistro.keys();
        while (keys.hasMoreElements()) {

            String clave = (String) keys.nextElement();

            Hashtable estructuraCampo = (Hashtable) xregistro.get(clave);
            String tipoDato = (String) estructuraCampo
                    .get(DKDBConstantes.ESTRUCTURA_TIPODATO);
            // Tipo de dato Foreign key
            if (tipoDato
                    .equalsIgnoreCase(DKDBConstantes.ESTRUCTURA_TIPODATO_FORENKEY)) {
                // Foreign keys read their column from ESTRUCTURA_NOMINT in the structure, while
                // list and logical fields use the structure key itself as the column name.
                completarCampoForeignKey(nombreEntidad, registro,
                        estructuraCampo);
            } else if (tipoDato
                    .equalsIgnoreCase(DKDBConstantes.ESTRUCTURA_TIPODATO_LISTADEDATOS)) {
                completarCampoListaFija(registro, clave, estructuraCampo);
            } else if (tipoDato
                    .equalsIgnoreCase(DKDBConstantes.ESTRUCTURA_TIPODATO_LOGICO)) {
                completarCampoLogico(registro, clave);
            }
        }

        String pk = (String) registro.get(DKDBConstantes.ID);

        // Each child found is completed with completarCampos, which searches for its own children
        // in turn, so grandchildren end up nested inside the child rows.
        Hashtable registrosHijos = buscarRegistrosHijos(nombreEntidad, pk);
        // The key is added only when some child exists, so its absence means there are no
        // children.
        if (registrosHijos.size() > 0) {
            registro.put("ENTIDADES_HIJAS", registrosHijos);
        }

    }

    private void completarCampoLogico(Hashtable registro, String campo) {
        // Only the exact String "1" counts as true; "0", null, a missing field or an Integer 1 all
        // become CODIGO_CRUZ.
        if ("1".equals(registro.get(campo))) {
            registro.put(campo, CODIGO_CHECK);
        } else {
            registro.put(campo, CODIGO_CRUZ);
        }
    }

    /**
     * Para los campos de vista fija, pasa el texto en vez de pasar valores (si
     * esta definido)
     */
    private void completarCampoListaFija(Hashtable registro, String campo,
                                         Hashtable estructuraCampo) {
        // Codes and texts are parallel lists separated by "|", escaped because split takes a
        // regular expression. For codes "A|B", texts "Alta|Baja" and value "B", the loop matches
        // index 1 and stores "Baja"; a value with no matching code is left unchanged.
        String[] listaCodigos = ((String) estructuraCampo
                .get(DKDBConstantes.ESTRUCTURA_LISTCODE)).split("\\|");
        String[] listaTextos = ((String) estructuraCampo
                .get(DKDBConstantes.ESTRUCTURA_LISTTEXT)).split("\\|");
        for (int i = 0; i < listaCodigos.length; i++) {
            // The first matching code wins; the text list needs an entry at each index that can
            // match.
            if (listaCodigos[i].equals(registro.get(campo))) {
                registro.put(campo, listaTextos[i]);
                break;
            }
        }

    }

    private void completarCampoForeignKey(String nombreEntidad,
                                          Hashtable registro, Hashtable estructuraCampo) {
        DKCrudManager crudManager = getDkCrudManager();
        // obtiene el nombre interno de la clave foranea
        String nombreCampo = (String) estructuraCampo
                .get(DKDBConstantes.ESTRUCTURA_NOMINT);
        // obtiene el nombre de la tabla a la que se relaciona a traves de la
        // clave foranea
        String nombreEntidadForeign =
                (String) estructuraCampo.get(DKDBConstantes.ESTRUCTURA_TABREL);

        // obtiene el registro
        Vector<Hashtable<String, String>> vect;
        try {
            // The foreign-key value is turned into a String and looked up as the referenced
            // table's primary key; only the first row found is used.
            vect = crudManager.findByPKey(nombreEntidadForeign, registro
                    .get(nombreCampo).toString());

            if (vect.size() > 0) {
                // The referenced row is added under the referenced table's name in upper case, so
                // table "cliente" gives key "CLIENTE", and the original key value stays in its own
                // column.
                Hashtable<String, String> resultadoBusqueda = vect.elementAt(0);

                // pone la entidad foranea en la entidad registro indexiado por
                // el nombre en mayuscula para identificar que es un campo FK
                registro.put(nombreEntidadForeign.toUpperCase(),
                        resultadoBusqueda);
            }
        } catch (DKDBException e) {
            // A lookup failure is only printed, which leaves the field without its referenced row.
            e.printStackTrace();
        }

    }

    /**
     * Returns a table from child entity name to the Vector of its child rows, each already
     * completed. A DKDBException stops the search, and whatever was collected before it is
     * returned.
     */
    private Hashtable buscarRegistrosHijos(String nombreEntidadPadre,
                                           String pkRegistroPadre) {

        Hashtable result = new Hashtable();

        try {

            // Obtengo las relaciones con las otras tablas
            Vector<Hashtable<String, String>> relaciones =
                    getDkRelationManager().findRelaciones(nombreEntidadPadre,
                            DKDBConstantes.TABRELA_TIPO_PARTE);

            if (relaciones != null) {
                for (int i = 0; i < relaciones.size(); i++) {
                    Hashtable<String, String> relacion = relaciones
                            .elementAt(i);

                    // estos campos dependen del registro padre
                    String entidadHija = relacion
                            .get(DKDBConstantes.TABRELA_TABLA2);
                    // In each relation, TABRELA_TABLA2 names the child table and TABRELA_REFTABLA2
                    // names the child column that holds the parent's key.
                    String campoHijoRelacion = relacion
                            .get(DKDBConstantes.TABRELA_REFTABLA2);

                    // Busca los hijos que tiene el registro padre
                    Vector hijos = getDkCrudManager().findByTable(entidadHija,
                            campoHijoRelacion, pkRegistroPadre, false);

                    for (int k = 0; k < hijos.size(); k++) {
                        Hashtable hijo = (Hashtable) hijos.elementAt(k);

                        completarCampos(entidadHija, hijo);
                    }

                    // Entities with no matching rows are left out of the result.
                    if (hijos.size() > 0) {
                        result.put(entidadHija, hijos);
                    }
                }
            }
        } catch (DKDBException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * True when any relation's TABRELA_REFTABLA2 equals the field name, ignoring case; a null
     * vector gives false.
     */
    private boolean isRelacionTipoParte(String nombreCampo, Vector relacionesPadreHijo) {
        if (relacionesPadreHijo != null) {
            for (int i = 0; i < relacionesPadreHijo.size(); i++) {
                Hashtable relacion = (Hashtable) relacionesPadreHijo.elementAt(i);
                String nombreCampoRelacion = (String) relacion
                        .get(DKDBConstantes.TABRELA_REFTABLA2);
                if (nombreCampo.equalsIgnoreCase(nombreCampoRelacion)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the row only when exactly one matches the ID column; zero rows, several rows or a
     * database error all give null.
     */
    private Hashtable getRegistro(String nombreEntidad, String pk) {
        Hashtable result = null;
        try {
            DKCrudManager manager = getDkCrudManager();
            Vector vector = manager.findByTable(nombreEntidad, DKDBConstantes.ID, pk);
            if (vector != null && vector.size() == 1) {
                result = (Hashtable) vector.elementAt(0);
            }
        } catch (DKDBException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * The callback is built once and reused. A blank or null response is ignored; any other text
     * is shown as a long toast after the print-error title, using the context stored under
     * "APP_CONTEXT".
     */
    private I_Printer getI_Printer() {
        if (i_Printer == null) {
            i_Printer = new I_Printer() {

                @Override
                public void printerResponse(String respuesta) {
                    if (respuesta != null && respuesta.toString().trim().length() > 0) {
                        Context context = (Context) DkCoreContext.getInstance()
                                .getValueFromAppContext(
                                        "APP_CONTEXT");
                        Toast.makeText(context, context.getResources().getString(
                                R.string.error_titulo_impresion) + "\n" + respuesta,
                                Toast.LENGTH_LONG).show();
                    }
                }

            };
        }
        return i_Printer;
    }

    private DKCrudManager getDkCrudManager() {
        if (dkCrudManager == null) {
            dkCrudManager = new DKCrudManager();
        }
        return dkCrudManager;
    }

    private PrinterManager getPrinterManager() {
        if (printerManager == null) {
            printerManager = new PrinterManager();
        }
        return printerManager;
    }

    private DkStructureManager getDkStructureManager() {
        if (dkStructureManager == null) {
            dkStructureManager = new DkStructureManager();
        }
        return dkStructureManager;
    }

    private DkRelationManager getDkRelationManager() {
        if (dkRelationManager == null) {
            dkRelationManager = new DkRelationManager();
        }
        return dkRelationManager;
    }

}
