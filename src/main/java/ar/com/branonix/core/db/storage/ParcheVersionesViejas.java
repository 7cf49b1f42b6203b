/*
 * Upgrades an existing local SQLite database to the layout the current code expects.
 * aplicarParches runs three patches in a fixed order: it adds missing STATUSSYNC, FECHA and MIME
 * columns to each entity's image table, moves base64 documents out of those image tables into
 * files, and adds the extra-data column to each entity table. Each patch returns without change
 * when the ESTRUCTURA table is absent, takes the database from the DBManager singleton and closes
 * it in finally. Any failure is logged, reported to Crashlytics and rethrown as
 * IllegalStateException, which stops the remaining patches.
 */
package ar.com.branonix.core.db.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ar.com.branonix.core.DkCoreConstants;
import ar.com.branonix.core.db.CommonsDB;
import ar.com.branonix.core.db.DBManager;
import ar.com.branonix.core.db.sync.DKDBConstantes;
import ar.com.branonix.core.db.sync.EntityDataManager;
import ar.com.branonix.core.util.FileUtil;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Permite aplicar parches en versiones viejas de la BD para que coincidan correctamente
 * con la estructura actual de la BD .
 *
 */
public class ParcheVersionesViejas {

    /**
     * Created on first use by getCommonsDB and reused by all three patches for table and column
     * existence checks.
     */
    private CommonsDB commonsDB = null;
    private DBManager dbManager = null;

    public ParcheVersionesViejas() {
    }

    /**
     * Ejecuta todos los parches necesaros para la versión.
     */
    public void aplicarParches() {
        // Each patch rethrows on failure, so an exception here leaves the following patches
        // unapplied.
        parcheTablasImagenes();
        parcheDocumentosGuardarEnCarpeta();
        parcheColumnaDatosExtraApp();
    }

    /**
     * Agregar al registro de TABLA_IMAGENES los campos nuevos
     */
    private void parcheTablasImagenes() {

        SQLiteDatabase db = null;
        Cursor cursor = null;
        String tabla = "";

        try {

            //Si todavía no existen las tablas de la app, nos vamos
            if (!getCommonsDB().isTablaExiste("ESTRUCTURA")) {
                return;
            }



            // The database is opened only after the ESTRUCTURA check passes, so the early return
            // has nothing to close.
            db = getDatabase();

            // Each distinct entity named in ESTRUCTURA may have a companion image table, named
            // with PREF_TABLA_IMAGENES followed by the entity name.
            String consulta = "SELECT DISTINCT xentidad FROM ESTRUCTURA";
            cursor = db.rawQuery(consulta, null);

            while (cursor.moveToNext()) {
                tabla = DKDBConstantes.PREF_TABLA_IMAGENES + cursor.getString(cursor.getColumnIndex("XENTIDAD"));
                // Entities without an image table are skipped silently.
                if(getCommonsDB().isTablaExiste(tabla)) {
                    //Agregamos a la tabla de imágenes las columnas que le falten
                    if (!getCommonsDB().isColumnaExiste(tabla, "STATUSSYNC")) {
                        // Each column is checked before ALTER TABLE, so running the patch again on
                        // a database that already has the columns changes nothing.
                        db.execSQL("ALTER TABLE " + tabla + " add STATUSSYNC TEXT");
                    }
                    if (!getCommonsDB().isColumnaExiste(tabla, "FECHA")) {
                        db.execSQL("ALTER TABLE " + tabla + " add FECHA TEXT");
                    }
                    if (!getCommonsDB().isColumnaExiste(tabla, "MIME")) {
                        db.execSQL("ALTER TABLE " + tabla + " add MIME TEXT");
                    }
                }
            }

        } catch (Exception e) {
            Log.e("DKCORE", "ERROR dal apicacr el parche 'parcheTablasImagenes' " + e.getMessage());
            Crashlytics.logException(e);
            // Wrapping the error in an unchecked exception lets it escape aplicarParches, which
            // declares no checked exceptions; finally still closes the cursor and the database.
            throw new IllegalStateException("No se pudo aplicar el parche 'parcheTablasImagenes'.", e);
        } finally {
            closeCursor(cursor);
            closeDatabase(db);
        }
    }

    /**
     * Hacer que todos los documentos se guarden en la carpeta del almacenamiento de imagenes
     */
    private void parcheDocumentosGuardarEnCarpeta() {

        SQLiteDatabase db = null;
        Cursor cursor = null;
        String nombreTabla = "";
        String nombreTablaImagenes;

        try {

            //Si todavía no existen las tablas de la app, nos vamos
            if (!getCommonsDB().isTablaExiste("ESTRUCTURA")) {
                return;
            }


            DKImageDataManager dkImageDataManager = new DKImageDataManager();
            DkStructureManager structureManager  = new DkStructureManager();
            // The entities come from the structure metadata instead of a query on ESTRUCTURA. A
            // null list means there is nothing to migrate, and the database is never opened.
            Vector<Hashtable<String,String>> vEntidades = structureManager.getInfoEntidades();

            if (vEntidades != null) {

                db = getDatabase();

                for (Hashtable<String,String> datosXenti : vEntidades) {

                    nombreTabla = datosXenti.get(DKDBConstantes.XENTI_NOMBRE);
                    nombreTablaImagenes = DKDBConstantes.PREF_TABLA_IMAGENES + nombreTabla;

                    if(getCommonsDB().isTablaExiste(nombreTablaImagenes)){
                        // Logged at error level even though this is the normal path for each
                        // entity that has an image table.
                        Log.e("DKCORE", "El nombre de la tabla " + nombreTablaImagenes + " existe. Actualizamos las imagenes de dicha tabla.");

                        //Crear carpeta donde se 'persistiran' las imagenes en caso de que no exstia
                        File folder = new File(DkCoreConstants.getCarpetaAlmacenamientoImagenes() + nombreTablaImagenes);
                        // Creates the per-table folder, with its parents, under the image storage
                        // folder; an existing folder is left as it is.
                        folder.mkdirs();

                        // Only rows still holding inline source data are selected, so rows already
                        // moved (source set to null below) are skipped on a later run.
                        String sql = "SELECT field, idRowLocal, id FROM " + nombreTablaImagenes + " WHERE source IS NOT null";

                        // The previous entity's cursor is closed before it is replaced, because
                        // finally closes only the last one.
                        closeCursor(cursor);
                        cursor = db.rawQuery(sql, null);
                        String fieldName;
                        String rowIdLocal;
                        String idImagen;

                        if(cursor.getCount() > 0){
                            while (cursor.moveToNext()) {

                                // Each image gets its own transaction. If anything throws before
                                // setTransactionSuccessful, the endTransaction in finally ends the
                                // transaction without success and rolls back that row's update,
                                // while images done earlier stay committed.
                                db.beginTransaction();

                                fieldName = cursor.getString(cursor.getColumnIndex("FIELD"));
                                rowIdLocal = cursor.getString(cursor.getColumnIndex("IDROWLOCAL"));
                                idImagen =  cursor.getString(cursor.getColumnIndex("id"));

                                // Example: entity CLIENTES, field FOTO and local row 12 give the
                                // images folder, then the prefix plus CLIENTES, then
                                // /CLIENTES_FOTO_12, so each field of each row gets its own file.
                                String pathConNombreArchivo = DkCoreConstants.getCarpetaAlmacenamientoImagenes() + nombreTablaImagenes + "/" +
                                                                                                                        nombreTabla +
                                                                                                                        "_" +
                                                                                                                        fieldName +
                                                                                                                        "_" +
                                                                                                                        rowIdLocal;

                                //Cursor con el documento guardado en BASE 64
                                Cursor cDocumento = db.rawQuery("SELECT source FROM " + nombreTablaImagenes + " WHERE  id = " + idImagen, null);
                                cDocumento.moveToFirst();
                                String fileStringBase64 = cDocumento.getString(0);
                                closeCursor(cDocumento);

                                // The file is written before the row is changed, so the path
                                // stored below already points at a written file.
                                FileUtil.saveStringToFile( pathConNombreArchivo,fileStringBase64);

                                ContentValues contentValues = new ContentValues();
                                // Nulling source and storing the file path moves the document out
                                // of the database; the WHERE source IS NOT null filter relies on
                                // this to avoid redoing the row.
                                contentValues.putNull("source");
                                contentValues.put("path", pathConNombreArchivo);
                                db.update(nombreTablaImagenes, contentValues, "id = " + idImagen, null);

                                db.setTransactionSuccessful();
                                db.endTransaction();
                            }
                        }
                    }
                }

            }
        }catch (Exception e){
            Log.e("DKCORE", "ERROR al aplicar el parche 'parcheDocumentosGuardarEnCarpeta' " + e.getMessage());
            Crashlytics.logException(e);
            throw new IllegalStateException("No se pudo aplicar el parche 'parcheDocumentosGuardarEnCarpeta'.", e);
        }finally {
            // Cierra una transaccion que haya quedado abierta por un error
            try {
                // Ends any transaction an exception left open. When none is open, or db was never
                // obtained, the exception this call throws is swallowed.
                db.endTransaction();
            }catch (Exception e){

            }
            closeCursor(cursor);
            closeDatabase(db);
        }

    }


    /**
     * Agregar columna que guarde informacion extra relacionada a la tabela a cada tabla de la APP
     */
    private void parcheColumnaDatosExtraApp() {
        SQLiteDatabase db = null;

        try {
            //Si todavía no existen las tablas de la app, nos vamos
            if (!getCommonsDB().isTablaExiste("ESTRUCTURA")) {
                return;
            }
            // Adding the column is delegated to EntityDataManager with the open database, the
            // column name, the TEXT type and the target table.
            EntityDataManager entityDataManager = new EntityDataManager();
            DkStructureManager structureManager  = new DkStructureManager();
            Vector<Hashtable<String,String>> vEntidades = structureManager.getInfoEntidades();
            if (vEntidades != null) {
                db = getDatabase();
                String nombreTabla;
                for (Hashtable<String,String> datosXenti : vEntidades) {
                    nombreTabla = datosXenti.get(DKDBConstantes.XENTI_NOMBRE);
                    // Checked per table, so tables that already have the extra-data column are
                    // left untouched on a rerun.
                    if (!getCommonsDB().isColumnaExiste(nombreTabla, DKDBConstantes.TABLA_CAMPO_DATOEXTRAAPP)) {
                        entityDataManager.agregarColum(db, DKDBConstantes.TABLA_CAMPO_DATOEXTRAAPP, "TEXT", nombreTabla, false, null);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("DKCORE", "ERROR al aplicar el parche 'parcheColumnaDatosExtraApp' " + e.getMessage());
            Crashlytics.logException(e);
            throw new IllegalStateException("No se pudo aplicar el parche 'parcheColumnaDatosExtraApp'.", e);
        } finally {
            // Called even when the early return or a null entity list left db null; closeDatabase
            // passes that null on to DBManager.
            closeDatabase(db);
        }
    }

    private CommonsDB getCommonsDB() {
        if (null == commonsDB) {
            commonsDB = new CommonsDB();
        }
        return commonsDB;
    }

    private DBManager getDBManager() {
        if (null == dbManager) {
            dbManager = DBManager.getInstance();
        }
        return dbManager;
    }

    /**
     * Each call asks the DBManager singleton for a database, and each patch pairs it with
     * closeDatabase in its finally block.
     */
    private SQLiteDatabase getDatabase() throws DKDBException {
        return DBManager.getInstance().getDataBase();
    }

    private void closeDatabase(SQLiteDatabase db) {
        DBManager.getInstance().closeDataBase(db);
    }


    /**
     * Close errors are logged and swallowed, so cleanup in finally never replaces the exception
     * that caused it.
     */
    private void closeCursor(Cursor cursor) {
        try {
            if (null != cursor) {
                cursor.close();
            }
        } catch (SQLException e) {
            Log.e("DKCORE", "ERROR (ignorado) : Exception de tipo DataTypeException al cerrar el cursor : " + e.getMessage());
            e.printStackTrace();
        }
    }
}
