package ar.com.branonix.core.db.sync;

import ar.com.branonix.core.ui.custom.screen.FormsPrueba;
import static ar.com.branonix.core.db.sync.SyncPrueba.ahora;
import static ar.com.branonix.core.db.sync.SyncPrueba.cambiarEnServidor;
import static ar.com.branonix.core.db.sync.SyncPrueba.contar;
import static ar.com.branonix.core.db.sync.SyncPrueba.valor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ar.com.branonix.core.auth.BB_AuthenticationHandler;
import ar.com.branonix.core.db.storage.DKCrudManager;
import stubserver.Server;

/** The rules the sync jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FormsPrueba.App.class)
public class SyncReglasTest {

	private Server server;

	@Before
	public void setUp() throws Exception {
		server = SyncPrueba.servidor();
		SyncPrueba.conectar(server);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void tipo(String id, String descripcion, String baja) throws Exception {
		cambiarEnServidor(server, "<Registro entidad=\"TIPOINFRACCION\" guid=\"TI-000" + id + "\" fechaMod=\"" + ahora() + "\">"
				+ "<ID>" + id + "</ID><DESCRIPCION>" + descripcion + "</DESCRIPCION>" + baja + "</Registro>");
	}

	@Test
	public void lasPaginasSePidenHastaUnaDeMenosDeDosFilas() throws Exception {
		tipo("6", "Giro prohibido", "");
		tipo("7", "Luces apagadas", "");
		// 7 rows in pages of 3: 3, 3 and 1, and the single row ends the paging
		SyncManager.getInstance().sincronizacionCompleta(null, false);
		assertEquals(7, contar("TIPOINFRACCION"));
		assertEquals("Luces apagadas", valor("SELECT DESCRIPCION FROM TIPOINFRACCION WHERE ID=7"));
	}

	@Test
	public void unRegistroConXBajaSeBorraEnLaSincronizacionSimple() throws Exception {
		SyncManager.getInstance().sincronizacionCompleta(null, false);
		tipo("4", "Falta de documentación", "<XBAJA>1</XBAJA>");
		SyncManager.getInstance().sincronizacionSimple(null, false);
		assertNull(valor("SELECT ID FROM TIPOINFRACCION WHERE ID=4"));
		assertEquals(4, contar("TIPOINFRACCION"));
	}

	@Test
	public void unRegistroConXBajaQueElEquipoNoTeniaNoSeAgrega() throws Exception {
		// into the empty table (full sync) and next to the device's rows (simple sync)
		tipo("6", "Giro prohibido", "<XBAJA>1</XBAJA>");
		SyncManager.getInstance().sincronizacionCompleta(null, false);
		assertNull(valor("SELECT ID FROM TIPOINFRACCION WHERE ID=6"));
		tipo("7", "Luces apagadas", "<XBAJA>1</XBAJA>");
		SyncManager.getInstance().sincronizacionSimple(null, false);
		assertNull(valor("SELECT ID FROM TIPOINFRACCION WHERE ID=7"));
		assertEquals(5, contar("TIPOINFRACCION"));
	}

	/** After a full sync the server adds a field to ACTA (the first entity) and dates it now; then a simple sync. */
	private void campoNuevoEnActa(String estructura) throws Exception {
		SyncManager.getInstance().sincronizacionCompleta(null, false);
		File f = new File(server.dataDir(), "sync/catalogo.xml");
		String xml = new String(Files.readAllBytes(f.toPath()), "UTF-8")
				.replaceFirst("LASTUPDATEDDATE=\"[^\"]*\"", "LASTUPDATEDDATE=\"" + ahora() + "\"")
				.replace("<Estructura NOMINT=\"DOMINIO\"", estructura + "\n<Estructura NOMINT=\"DOMINIO\"");
		Files.write(f.toPath(), xml.getBytes("UTF-8"));

		SyncManager.getInstance().sincronizacionSimple(null, false);
	}

	@Test
	public void unCampoMaestroNuevoSeAgregaALaTablaEnLaSincronizacionSimple() throws Exception {
		// a second lookup to TIPOINFRACCION
		campoNuevoEnActa("<Estructura NOMINT=\"TIPO2\" TIPODATO=\"T\" TABREL=\"TIPOINFRACCION\" LONGIT=\"80\"/>");
		assertEquals("1", valor("SELECT COUNT(*) FROM pragma_table_info('ACTA') WHERE name='TIPO2'"));
	}

	@Test
	public void unCampoClaveNuevoSeAgregaALaTablaExistente() throws Exception {
		campoNuevoEnActa("<Estructura NOMINT=\"CODIGO\" TIPODATO=\"S\" CLAVE=\"true\" LONGIT=\"10\"/>");
		assertEquals("1", valor("SELECT COUNT(*) FROM pragma_table_info('ACTA') WHERE name='CODIGO'"));
	}

	@Test
	public void cadaFilaQueNoSeGuardaQuedaEnElLogConSuRegistro() throws Exception {
		SyncManager.getInstance().sincronizacionCompleta(null, false);
		// two new records of the server that take the ids 1 and 2 the device already has
		cambiarEnServidor(server, "<Registro entidad=\"TIPOINFRACCION\" guid=\"TI-9001\" fechaMod=\"" + ahora() + "\"><ID>1</ID><DESCRIPCION>Otra</DESCRIPCION></Registro>"
				+ "<Registro entidad=\"TIPOINFRACCION\" guid=\"TI-9002\" fechaMod=\"" + ahora() + "\"><ID>2</ID><DESCRIPCION>Otra</DESCRIPCION></Registro>");
		SyncManager.getInstance().sincronizacionSimple(null, false);
		assertEquals("2", valor("SELECT COUNT(*) FROM DKLOGSYNC WHERE XENTIDAD='TIPOINFRACCION' AND ERROR IN ('TI-9001','TI-9002')"));
	}

	@Test
	public void unEnvioRechazadoPasaAlEstadoDeErrorConElMensajeDelServidor() throws Exception {
		SyncManager.getInstance().sincronizacionCompleta(null, false);
		// a finished claim in status 101 (uploaded), without the address the server requires
		Hashtable<String, String> reclamo = new Hashtable<>();
		reclamo.put("ID", "8001");
		reclamo.put("XSTATUS", "1");
		reclamo.put("XFECHA", "2024-03-02T09:00:00");
		reclamo.put("ESTADO", "101");
		reclamo.put("VECINO", "Carla Ríos");
		new DKCrudManager().insertRowTabla("RECLAMO", reclamo, false);

		SyncManager.getInstance().sincronizacionSimple(null, false);
		assertEquals("104", valor("SELECT ESTADO FROM RECLAMO WHERE ID=8001"));
		assertEquals("", valor("SELECT RECORDGUID FROM RECLAMO WHERE ID=8001"));
		assertEquals("Registro RECLAMO: falta el campo obligatorio Dirección",
				valor("SELECT ERROR FROM ERRORSERVER WHERE ENTIDAD='RECLAMO' AND IDREGISTRO='8001'"));
	}

	@Test
	public void unaSesionVencidaSeRenuevaYLaSincronizacionSigue() throws Exception {
		SyncManager.getInstance().sincronizacionCompleta(null, false);
		String token = BB_AuthenticationHandler.getInstance().getCredencialesBO().getUsertoken();
		tipo("6", "Giro prohibido", "");
		server.cerrarSesiones();

		SyncManager.getInstance().sincronizacionSimple(null, false);
		assertEquals("Giro prohibido", valor("SELECT DESCRIPCION FROM TIPOINFRACCION WHERE ID=6"));
		// the requests now carry the token of the new login
		assertNotEquals(token, BB_AuthenticationHandler.getInstance().getCredencialesBO().getUsertoken());
	}
}
