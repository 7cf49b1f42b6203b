/*
 * Builds and runs filtered searches over one database entity for a search screen. The entity's
 * structure, read through DkStructureManager, yields a key field and a description field.
 * getResultadoBusqueda turns the search text into OR-joined conditions on those two fields and
 * passes them to DKCrudManager. The key field, description field, structure and both managers are
 * cached lazily in fields, so the first getter call does the lookup and the setters can preset a
 * field to skip it.
 */
package ar.com.branonix.core.ui.custom.screen.helper;

import android.util.Log;

import ar.com.branonix.core.db.storage.DKCrudManager;
import ar.com.branonix.core.db.storage.DKDBException;
import ar.com.branonix.core.db.storage.DkStructureManager;
import ar.com.branonix.core.db.sync.DKDBConstantes;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class ManagerFilter {

    private String campoClave;
    private String campoDescripcion;
    /**
     * Holds at most one entry, mapping entidad to its key field; only getClavesDeCampos fills it.
     */
    private Hashtable<String, String> clavesDeCampos;
    private Hashtable estructuraEntidad;
    private DkStructureManager dkStructureManager;
    private String entidad;
    private DKCrudManager dkCrudManager;
    private int tipoEntidad;

    /**
     * Constructor
     *
     * @param entidad es el nombre de la entidad a filtrar
     */
    public ManagerFilter(String entidad, int tipoEntidad) {
        this.entidad = entidad;
        this.tipoEntidad = tipoEntidad;
    }

    /**
     * Obtiene todos los datos relacionados a la busqueda
     */
    public Hashtable getResultadoBusqueda(String busqueda, boolean isporlike, String[] columnas, HashMap<String, String> condicion) {
        return getResultadoBusqueda(busqueda, isporlike, columnas, condicion, null);
    }


    /**
     * invoca al select libre en la base de datos y devuelve el resultado
     */
    public Hashtable getResultadoBusqueda(String busqueda, boolean isporlike, String[] columnas, HashMap<String, String> condicion, int[] orderBy) {
        Hashtable ht = null;

        // An empty search text counts as no search, which leaves createCondiciones null so the
        // query runs without a text filter.
        if (busqueda.equalsIgnoreCase("")) {
            busqueda = null;
        }

        try {
            Hashtable<String, String> createCondiciones = null;

            if (busqueda != null) {

                String nombreCampoClave = this.getCampoClaveEntidad();
                createCondiciones = new Hashtable<String, String>();

                // The same text goes under both the key field and the description field, and
                // OPERADOR_OR joins them; e.g. busqueda "12" matches rows whose key or description
                // equals "12", or like-matches it when isporlike is true.
                if (nombreCampoClave != null && !nombreCampoClave.equalsIgnoreCase(""))
                    createCondiciones.put(nombreCampoClave, busqueda);


                String nombreCampoDesc = this.getCampoDescripcion();
                if (nombreCampoDesc != null && !nombreCampoDesc.equalsIgnoreCase(""))
                    createCondiciones.put(nombreCampoDesc, busqueda);

            }
            Vector v = null;
            // Without a column list, the rows come back as a Vector stored under "VALOR", and
            // condicion and orderBy are not used on this path.
            if (columnas == null) {
                //select * from
                if (tipoEntidad == 0) {
                    v = getDkCrudManager().findAllByTableFilter(entidad, createCondiciones, DKDBConstantes.OPERADOR_OR, isporlike);

                } else {
                    v = getDkCrudManager().findAllByTableFilter(entidad, createCondiciones, DKDBConstantes.OPERADOR_OR, isporlike);
                }

                ht = new Hashtable();
                ht.put("VALOR", v);
            } else {
                // With columns, the browser query also applies condicion and orderBy, and its
                // Hashtable is returned as is.
                if (tipoEntidad == 0) {
                    ht = getDkCrudManager().findAllByTableFilterFormBrowser(entidad, createCondiciones, condicion, DKDBConstantes.OPERADOR_OR, isporlike, columnas, orderBy);

                } else {
                    ht = getDkCrudManager().findAllByTableFilterFormBrowser(entidad, createCondiciones, condicion, DKDBConstantes.OPERADOR_OR, isporlike, columnas, orderBy);
                }
            }

        } catch (DKDBException d) {
            // On a database error the message is logged and ht stays null, so callers get null.
            Log.e("DKCORE", "ERROR EN LA BUSQUEDA --> " + d.getMessage());
        }

        return ht;
    }


    /**
     * Verifica cual es el campo descripcion para la entidad
     * retorna el nombre del campo
     */
    public String getCampoDescripcionEntidad() {
        // Returns the first field whose ESTRUCTURA_ISDESCRIPCION flag equals "true", ignoring
        // case, or null if none is flagged. Hashtable key order is unspecified, so when several
        // fields are flagged, any one of them may be returned.
        Hashtable estructura = this.getEstructuraEntidad();
        Enumeration e = estructura.keys();
        while (e.hasMoreElements()) {
            String nombreCampo = (String) e.nextElement();
            Hashtable valueCampo = (Hashtable) estructura.get(nombreCampo);
            String descripcion = (String) valueCampo.get(DKDBConstantes.ESTRUCTURA_ISDESCRIPCION);
            if (descripcion.equalsIgnoreCase(Boolean.TRUE.toString())) {
                return nombreCampo;
            }
        }
        return null;
    }


    /**
     * Obtiene de la estructura de la tabla el campo clave
     *
     * @return una tabla que asocia la entidad con su campo clave
     */
    public Hashtable<String, String> getClavesDeCampos() {
        // The scan runs only while campoClave is unset. After setCampoClave or an earlier match it
        // is skipped, and clavesDeCampos stays null if it was never filled.
        if (campoClave == null) {
            DkStructureManager dkStructureManager = this.getDkStructureManager();
            // Reads the structure straight from the manager instead of through the cached
            // estructuraEntidad.
            Hashtable estructura = dkStructureManager.getEstructuraByEntity(entidad);
            Enumeration e = estructura.keys();
            while (e.hasMoreElements()) {
                String nombreCampo = (String) e.nextElement();
                Hashtable valueCampo = (Hashtable) estructura.get(nombreCampo);

                String esClave = (String) valueCampo.get(DKDBConstantes.ESTRUCTURA_CLAVE);
                // The first field flagged as key ends the scan. If no field is flagged, campoClave
                // stays null and the next call scans again.
                if (esClave != null && esClave.equalsIgnoreCase(Boolean.TRUE.toString().toString())) {

                    campoClave = nombreCampo;

                    if (clavesDeCampos == null)
                        clavesDeCampos = new Hashtable<String, String>();

                    clavesDeCampos.put(entidad, campoClave);
                    break;
                }
            }
        }
        return clavesDeCampos;
    }

    /**
     * metodo para obtener un registro segun entidad y clave-merca
     */
    public Hashtable getRegistroDB(String entidad, String cMerca) {
        Hashtable h = null;

        try {
            Vector<Hashtable<String, String>> vect;
            // The entidad parameter shadows the field and is upper-cased before the lookup. Only
            // the first matching row is returned, and null when there is none or on error.
            vect = getDkCrudManager().findByPKey(entidad.toUpperCase(), cMerca);

            if (vect != null && vect.size() > 0)
                return vect.elementAt(0);

        } catch (DKDBException e) {
            Log.e("DKCORE", "ERROR AL OBTENER REGISTRO --> " + e.getMessage());
        }


        return h;
    }


    public Hashtable getEstructuraEntidad() {
        if (estructuraEntidad == null) {
            // Fetched once; later calls reuse the same table, even if the stored structure
            // changes.
            estructuraEntidad = this.getDkStructureManager().getEstructuraByEntity(entidad);
        }
        return estructuraEntidad;
    }

    public String getCampoClaveEntidad() {
        if (campoClave == null) {
            this.getClavesDeCampos();
        }
        return campoClave;
    }

    public void setCampoClave(String campoClave) {
        this.campoClave = campoClave;
    }

    public String getCampoDescripcion() {
        // A null scan result is not cached, so an entity without a description field is scanned
        // again on every call.
        if (campoDescripcion == null) {
            campoDescripcion = this.getCampoDescripcionEntidad();
        }
        return campoDescripcion;
    }

    public void setCampoDescripcion(String campoDescripcion) {
        this.campoDescripcion = campoDescripcion;
    }

    public DkStructureManager getDkStructureManager() {
        if (dkStructureManager == null) {
            dkStructureManager = new DkStructureManager();
        }
        return dkStructureManager;
    }

    public DKCrudManager getDkCrudManager() {
        if (dkCrudManager == null) {
            dkCrudManager = new DKCrudManager();
        }
        return dkCrudManager;
    }

}
