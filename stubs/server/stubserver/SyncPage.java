/*
 * Stands in for the sync page of the server, html/SyncPage.aspx, which the app's sync calls
 * (ar.com.branonix.core.http.HttpSender). Every reply is the XML envelope
 * <Resultado><resultCode/><value/><isCompressed/><resultSize/><lastUpdatedDateData/><domain/></Resultado>
 * whose value is the percent-encoded (UTF-8) payload.
 *   directGetSyncronizationTablesList  one <List> per entity of stubs/data/sync/catalogo.xml;
 *                       SyncStructure is true when the entity's LASTUPDATEDDATE is not earlier than
 *                       lastSyncDate, SyncData when it has records changed since then.
 *                       lastUpdatedDateData = now (the app's next lastSyncDate).
 *   DirectGetEntityStructure  <Entidad>, <Status>, <Estructura>, <Perspective> (DEFINITION = the
 *                       perspective's XML, escaped) and <EntidadesHijas>/<EntidadPadre> of entityName.
 *   GetUpdatedRecords   the records of entityName changed since lastSyncDate, oldest first, page
 *                       pageIndex (from 1) of pageSize rows, each as <ENTITY><RECORDGUID/>columns</ENTITY>.
 *                       A deleted record carries XBAJA=1.
 *   MultiSendToServer   stores the <Record>s of the xml field (new GUIDs for those sent without one)
 *                       and answers 600 with their GUIDs, comma separated, in the order sent.
 *                       If any record is refused nothing is stored and the answer is 610 with the
 *                       reason: a required field missing, a master code that does not exist, an
 *                       entity that does not take uploads, or RECORDNOTFOUND for an unknown GUID.
 *                       Stored records become XSTATUS 2 (sent); photo/signature columns hold the
 *                       record's ID.
 *   AddDocument         stores (docContenido given) or deletes a record's photo/signature;
 *                       lastUpdatedDateData = the document's date.
 *   DirectGetDocument   <EntidadExternalFieldDS><ExternalField> with DocTipo, FechaMod and
 *                       DocContenido (empty with nocontent=true); no payload when there is none.
 * Data: stubs/data/sync/catalogo.xml and registros.xml, read again when they change on disk; uploads
 * are kept in memory on top of registros.xml for the life of the server. Registered in Server with
 * the session check: a call without a known userToken gets 650 SESSION NOT FOUND.
 */
package stubserver;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringWriter;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SyncPage implements Server.Handler {

	static final String CATALOGO = "sync/catalogo.xml";
	static final String REGISTROS = "sync/registros.xml";
	static final String OK = "600";
	static final String RECHAZO = "610";
	static final String DESCONOCIDO = "601";

	/** One set of data per running server (each test starts its own). */
	private final Map<Server, Datos> datos = new WeakHashMap<>();

	@Override
	public String atender(Server server, Server.Peticion p) throws Exception {
		Datos d;
		synchronized (datos) {
			d = datos.get(server);
			if (d == null) {
				d = new Datos(p.dataDir);
				datos.put(server, d);
			}
		}
		return d.atender(p.params);
	}

	/** A record as the server keeps it: its columns plus the GUID and the date of its last change. */
	static class Registro {
		String entidad;
		String guid;
		String fechaMod;
		Map<String, String> campos = new LinkedHashMap<>();
	}

	static class Documento {
		String tipo;
		String fechaMod;
		String contenido;
	}

	static class Datos {

		private final File dataDir;
		/** catalogo.xml as last read, and when. */
		private Element catalogo;
		private long catalogoModificado = -1;
		/** registros.xml as last read, and when. */
		private List<Registro> semilla = new ArrayList<>();
		private Map<String, Documento> documentosSemilla = new LinkedHashMap<>();
		private long leidoModificado = -1;
		private long leidoLargo = -1;
		/** What the app uploaded: GUID -> record, and "ENTITY/GUID/FIELD" -> document (null = deleted). */
		private final Map<String, Registro> subidos = new LinkedHashMap<>();
		private final Map<String, Documento> documentosSubidos = new LinkedHashMap<>();

		Datos(File dataDir) {
			this.dataDir = dataDir;
		}

		/** Answers one request; `p` holds the query or form fields. Returns the XML reply. */
		synchronized String atender(Map<String, String> p) throws Exception {
			releer();
			String mt = p.get("mt");
			if ("directGetSyncronizationTablesList".equals(mt)) {
				return listaTablas(desde(p.get("lastSyncDate")));
			} else if ("DirectGetEntityStructure".equals(mt)) {
				return estructura(p.get("entityName"));
			} else if ("GetUpdatedRecords".equals(mt)) {
				return registrosActualizados(p.get("entityName"), desde(p.get("lastSyncDate")),
						Integer.parseInt(p.get("pageIndex")), Integer.parseInt(p.get("pageSize")));
			} else if ("MultiSendToServer".equals(mt)) {
				return recibirRegistros(p.get("xml"));
			} else if ("AddDocument".equals(mt)) {
				return agregarDocumento(p);
			} else if ("DirectGetDocument".equals(mt)) {
				return obtenerDocumento(p.get("entityName"), p.get("recordGUID"), p.get("fieldName"),
						"true".equalsIgnoreCase(p.get("nocontent")));
			}
			return sobre(DESCONOCIDO, "Metodo desconocido: " + mt, null);
		}

		// ---------------------------------------------------------------- table list and structures

		private String listaTablas(String desde) {
			StringBuilder sb = new StringBuilder("<Tablas>");
			for (Element ent : hijos(catalogo, "Entidad")) {
				String nombre = ent.getAttribute("NOMBRE");
				boolean estructura = ent.getAttribute("LASTUPDATEDDATE").compareTo(desde) >= 0;
				boolean datos = false;
				for (Registro r : todos()) {
					datos |= r.entidad.equals(nombre) && r.fechaMod.compareTo(desde) >= 0;
				}
				sb.append("<List>")
						.append(elem("EntityName", nombre))
						.append(elem("SyncStructure", String.valueOf(estructura)))
						.append(elem("SyncData", String.valueOf(datos)))
						.append(elem("SERVERTOMOBILE", ent.getAttribute("SERVERTOMOBILE")))
						.append(elem("SERVERTOMOBILENEW", ent.getAttribute("SERVERTOMOBILENEW")))
						.append(elem("SYNCMODE", ent.getAttribute("SYNCMODE")))
						.append(elem("LOADORDER", ent.getAttribute("LOADORDER")))
						.append("</List>");
			}
			return sobre(OK, sb.append("</Tablas>").toString(), ahora());
		}

		private String estructura(String nombre) throws Exception {
			Element ent = entidad(nombre);
			if (ent == null) {
				return sobre(DESCONOCIDO, "ENTITYNOTFOUND", null);
			}
			StringBuilder sb = new StringBuilder("<EntidadDS><Entidad>");
			sb.append(elem("NOMBRE", nombre)).append(elem("DESCRIP", ent.getAttribute("DESCRIP")))
					.append(elem("LASTUPDATEDDATE", ent.getAttribute("LASTUPDATEDDATE"))).append("</Entidad>");
			for (Element st : hijos(ent, "Status")) {
				sb.append(atributosComoHijos(st, null));
			}
			for (Element es : hijos(ent, "Estructura")) {
				Map<String, String> valores = new LinkedHashMap<>();
				valores.put("NOMBRE", es.getAttribute("NOMINT"));
				valores.put("TITULO", es.getAttribute("NOMINT"));
				valores.put("CLAVE", "false");
				sb.append(atributosComoHijos(es, valores));
			}
			for (Element pe : hijos(ent, "Perspective")) {
				StringBuilder def = new StringBuilder();
				for (Element d : hijos(pe, null)) {
					def.append(serializar(d));
				}
				sb.append("<Perspective>").append(elem("TYPE", pe.getAttribute("TYPE")))
						.append(elem("DEFINITION", def.toString())).append("</Perspective>");
			}
			for (Element rel : hijos(ent, "EntidadesHijas")) {
				sb.append(atributosComoHijos(rel, null));
			}
			for (Element rel : hijos(ent, "EntidadPadre")) {
				sb.append(atributosComoHijos(rel, null));
			}
			return sobre(OK, sb.append("</EntidadDS>").toString(), ahora());
		}

		// ---------------------------------------------------------------- records

		private String registrosActualizados(String nombre, String desde, int pagina, int tamanio) {
			List<Registro> cambiados = new ArrayList<>();
			for (Registro r : todos()) {
				if (r.entidad.equals(nombre) && r.fechaMod.compareTo(desde) >= 0) {
					cambiados.add(r);
				}
			}
			cambiados.sort((a, b) -> a.fechaMod.compareTo(b.fechaMod));
			StringBuilder sb = new StringBuilder("<Registros>");
			int desdeFila = (pagina - 1) * tamanio;
			for (int i = Math.max(desdeFila, 0); i < cambiados.size() && i < desdeFila + tamanio; i++) {
				Registro r = cambiados.get(i);
				sb.append('<').append(nombre).append('>').append(elem("RECORDGUID", r.guid));
				for (Map.Entry<String, String> c : r.campos.entrySet()) {
					sb.append(elem(c.getKey(), c.getValue()));
				}
				sb.append("</").append(nombre).append('>');
			}
			return sobre(OK, sb.append("</Registros>").toString(), ahora());
		}

		/** Checks every Record of the batch first; stores them only if all are accepted. */
		private String recibirRegistros(String xml) throws Exception {
			List<Registro> nuevos = new ArrayList<>();
			for (Element rec : elementos(leerXml(xml).getDocumentElement(), "Record")) {
				String nombre = rec.getAttribute("entityName");
				Element ent = entidad(nombre);
				if (ent == null || !("0".equals(ent.getAttribute("SERVERTOMOBILENEW"))
						|| "2".equals(ent.getAttribute("SERVERTOMOBILENEW")))) {
					return sobre(RECHAZO, "La entidad " + nombre + " no admite envios", null);
				}
				String guid = rec.getAttribute("recordGUID");
				if (!guid.equals("") && buscar(guid) == null) {
					return sobre(RECHAZO, "RECORDNOTFOUND", null);
				}
				Registro r = new Registro();
				r.entidad = nombre;
				r.guid = guid.equals("") ? "G-" + UUID.randomUUID() : guid;
				Map<String, Element> campos = new LinkedHashMap<>();
				for (Element c : hijos(rec, null)) {
					campos.put(c.getTagName(), c);
				}
				for (Element es : hijos(ent, "Estructura")) {
					String campo = es.getAttribute("NOMINT");
					String tipo = es.getAttribute("TIPODATO");
					Element c = campos.get(campo);
					String valor = null;
					if (c != null && ("P".equals(tipo) || "I".equals(tipo))) {
						valor = "";
					} else if (c != null) {
						valor = "D".equals(tipo) ? c.getTextContent() : URLDecoder.decode(c.getTextContent(), "UTF-8");
					}
					String titulo = es.hasAttribute("TITULO") ? es.getAttribute("TITULO") : campo;
					if ("true".equals(es.getAttribute("REQUER")) && (valor == null || valor.equals(""))
							&& !"P".equals(tipo) && !"I".equals(tipo)) {
						return sobre(RECHAZO, "Registro " + nombre + ": falta el campo obligatorio " + titulo, null);
					}
					if ("T".equals(tipo) && valor != null && !valor.equals("")
							&& !existeCodigo(es.getAttribute("TABREL"), valor)) {
						return sobre(RECHAZO, "Registro " + nombre + ": " + titulo + " " + valor + " no existe en "
								+ es.getAttribute("TABREL"), null);
					}
					if (valor != null) {
						r.campos.put(campo, valor);
					}
				}
				// a photo/signature travels as an ExternalField without content; its column keeps the
				// record's ID, which is the id of the image on the device
				for (Element es : hijos(ent, "Estructura")) {
					if (r.campos.containsKey(es.getAttribute("NOMINT"))
							&& ("P".equals(es.getAttribute("TIPODATO")) || "I".equals(es.getAttribute("TIPODATO")))) {
						r.campos.put(es.getAttribute("NOMINT"), r.campos.get("ID"));
					}
				}
				if (r.campos.containsKey("XSTATUS")) {
					r.campos.put("XSTATUS", "2");
				}
				nuevos.add(r);
			}
			String fecha = ahora();
			StringBuilder guids = new StringBuilder();
			for (Registro r : nuevos) {
				r.fechaMod = fecha;
				subidos.put(r.guid, r);
				guids.append(guids.length() == 0 ? "" : ",").append(r.guid);
			}
			return sobre(OK, guids.toString(), fecha);
		}

		private boolean existeCodigo(String tabla, String id) {
			for (Registro r : todos()) {
				if (r.entidad.equals(tabla) && id.equals(r.campos.get("ID")) && !"1".equals(r.campos.get("XBAJA"))) {
					return true;
				}
			}
			return false;
		}

		// ---------------------------------------------------------------- documents

		private String agregarDocumento(Map<String, String> p) {
			String guid = p.get("recordGUID");
			if (buscar(guid) == null) {
				return sobre(RECHAZO, "RECORDNOTFOUND", null);
			}
			String clave = p.get("entityName") + "/" + guid + "/" + p.get("fieldName");
			String contenido = p.get("docContenido");
			if (contenido == null || contenido.equals("")) {
				documentosSubidos.put(clave, null);
				return sobre(OK, "OK", ahora());
			}
			Documento d = new Documento();
			d.contenido = contenido;
			d.tipo = p.get("docTipo") == null ? "" : p.get("docTipo");
			d.fechaMod = ahora();
			documentosSubidos.put(clave, d);
			return sobre(OK, "OK", d.fechaMod);
		}

		private String obtenerDocumento(String nombre, String guid, String campo, boolean sinContenido) {
			String clave = nombre + "/" + guid + "/" + campo;
			Documento d = documentosSubidos.containsKey(clave) ? documentosSubidos.get(clave) : documentosSemilla.get(clave);
			if (d == null) {
				return sobre(OK, "", null);
			}
			String payload = "<EntidadExternalFieldDS><ExternalField>" + elem("FieldName", campo) + elem("DocTipo", d.tipo)
					+ elem("FechaMod", d.fechaMod) + elem("DocContenido", sinContenido ? "" : d.contenido)
					+ "</ExternalField></EntidadExternalFieldDS>";
			return sobre(OK, payload, d.fechaMod);
		}

		// ---------------------------------------------------------------- data files

		private void releer() throws Exception {
			File cat = new File(dataDir, CATALOGO);
			if (cat.lastModified() != catalogoModificado) {
				catalogo = leerXml(cat).getDocumentElement();
				catalogoModificado = cat.lastModified();
			}
			File f = new File(dataDir, REGISTROS);
			if (f.lastModified() == leidoModificado && f.length() == leidoLargo) {
				return;
			}
			List<Registro> regs = new ArrayList<>();
			Map<String, Documento> docs = new LinkedHashMap<>();
			Element raiz = leerXml(f).getDocumentElement();
			for (Element e : hijos(raiz, "Registro")) {
				Registro r = new Registro();
				r.entidad = e.getAttribute("entidad");
				r.guid = e.getAttribute("guid");
				r.fechaMod = e.getAttribute("fechaMod");
				for (Element c : hijos(e, null)) {
					r.campos.put(c.getTagName(), c.getTextContent());
				}
				// a later entry with the same GUID is a newer version of that record
				regs.removeIf(otro -> otro.guid.equals(r.guid));
				regs.add(r);
			}
			for (Element e : hijos(raiz, "Documento")) {
				Documento d = new Documento();
				d.tipo = e.getAttribute("tipo");
				d.fechaMod = e.getAttribute("fechaMod");
				d.contenido = e.getTextContent().trim();
				docs.put(e.getAttribute("entidad") + "/" + e.getAttribute("guid") + "/" + e.getAttribute("campo"), d);
			}
			semilla = regs;
			documentosSemilla = docs;
			leidoModificado = f.lastModified();
			leidoLargo = f.length();
		}

		/** Seeded records, each replaced by its uploaded version if there is one, then the new uploads. */
		private List<Registro> todos() {
			List<Registro> result = new ArrayList<>();
			for (Registro r : semilla) {
				result.add(subidos.containsKey(r.guid) ? subidos.get(r.guid) : r);
			}
			for (Registro r : subidos.values()) {
				if (!result.contains(r)) {
					result.add(r);
				}
			}
			return result;
		}

		private Registro buscar(String guid) {
			for (Registro r : todos()) {
				if (r.guid.equals(guid)) {
					return r;
				}
			}
			return null;
		}

		private Element entidad(String nombre) {
			for (Element ent : hijos(catalogo, "Entidad")) {
				if (ent.getAttribute("NOMBRE").equals(nombre)) {
					return ent;
				}
			}
			return null;
		}

	}

	// ---------------------------------------------------------------- XML helpers

	/** The reply envelope; the payload goes percent-encoded (a space as %20) inside <value>. */
	static String sobre(String codigo, String valor, String fecha) {
		return "<Resultado><resultCode>" + codigo + "</resultCode><value>" + Server.codificar(valor)
				+ "</value><isCompressed>false</isCompressed><resultSize>" + valor.length() + "</resultSize>"
				+ "<lastUpdatedDateData>" + (fecha == null ? "" : fecha) + "</lastUpdatedDateData>"
				+ "<domain></domain></Resultado>";
	}

	/** Server time, yyyy-MM-ddTHH:mm:ss, as the app stores and sends back its sync dates. */
	static String ahora() {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
	}

	/** lastSyncDate without its offset ("2001-12-17T10:20:30-03:00" -> "2001-12-17T10:20:30"). */
	static String desde(String lastSyncDate) {
		if (lastSyncDate == null) {
			return "";
		}
		return lastSyncDate.length() > 19 ? lastSyncDate.substring(0, 19) : lastSyncDate;
	}

	private static String atributosComoHijos(Element e, Map<String, String> porDefecto) {
		Map<String, String> valores = porDefecto == null ? new LinkedHashMap<>() : porDefecto;
		NamedNodeMap atts = e.getAttributes();
		for (int i = 0; i < atts.getLength(); i++) {
			valores.put(atts.item(i).getNodeName(), atts.item(i).getNodeValue());
		}
		StringBuilder sb = new StringBuilder("<" + e.getTagName() + ">");
		for (Map.Entry<String, String> v : valores.entrySet()) {
			sb.append(elem(v.getKey(), v.getValue()));
		}
		return sb.append("</").append(e.getTagName()).append(">").toString();
	}

	static String elem(String nombre, String valor) {
		return "<" + nombre + ">" + escapar(valor == null ? "" : valor) + "</" + nombre + ">";
	}

	static String escapar(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String serializar(Element e) throws Exception {
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter w = new StringWriter();
		t.transform(new DOMSource(e), new StreamResult(w));
		return w.toString();
	}

	static Document leerXml(File f) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f);
	}

	static Document leerXml(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	/** Direct element children of e, all of them when nombre is null. */
	static List<Element> hijos(Element e, String nombre) {
		List<Element> result = new ArrayList<>();
		NodeList nl = e.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			Node n = nl.item(i);
			if (n instanceof Element && (nombre == null || ((Element) n).getTagName().equals(nombre))) {
				result.add((Element) n);
			}
		}
		return result;
	}

	static List<Element> elementos(Element e, String nombre) {
		List<Element> result = new ArrayList<>();
		NodeList nl = e.getElementsByTagName(nombre);
		for (int i = 0; i < nl.getLength(); i++) {
			result.add((Element) nl.item(i));
		}
		return result;
	}
}
