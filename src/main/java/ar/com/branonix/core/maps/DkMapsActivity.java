package ar.com.branonix.core.maps;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.Hashtable;
import java.util.Vector;

import ar.com.branonix.core.db.storage.DkEntidadMapsManager;
import ar.com.branonix.core.db.sync.DKDBConstantes;

/**
 * Posiciones de los registros elegidos en el browser (opcion Mapa). Sin libreria de mapas: lista,
 * por registro, su clave, la posicion (XGPSLATLON) y la calle (XGPSSTREET).
 * Extras: "list_id" (String[] de claves), "entidad" y "id_entidad" (campo clave).
 */
public class DkMapsActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String entidad = getIntent().getStringExtra("entidad");
		String idEntidad = getIntent().getStringExtra("id_entidad");
		String[] ids = getIntent().getStringArrayExtra("list_id");

		setTitle(entidad);

		Vector<String> filas = new Vector<String>();
		Vector<Hashtable<String, String>> coordenadas = new DkEntidadMapsManager().getListCoordenadas(entidad, idEntidad, ids);
		if (coordenadas != null) {
			for (Hashtable<String, String> registro : coordenadas) {
				filas.add(registro.get(idEntidad) + ": " + registro.get(DKDBConstantes.ENTIDAD_FIELD_XGPSLATLON)
						+ "\n" + registro.get(DKDBConstantes.ENTIDAD_FIELD_XGPSSTREET));
			}
		}

		ListView lista = new ListView(this);
		lista.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, filas));
		setContentView(lista);
	}
}
