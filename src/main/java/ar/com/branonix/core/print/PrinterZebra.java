/*
 * Turns a record and its child records into printer command text, using head, detail and footer
 * templates, and queues the text as a print job on a port. print stores the record, then renders
 * the head, the detail once per child record, and the footer, in that order; the first
 * missing-template error goes back to the client and nothing is queued. Each template element
 * becomes a command line, and the vertical position y_aux grows as print and newline elements are
 * met. The header line needs a height computed from the final position, so it is inserted in front
 * only once the body is complete.
 */
package ar.com.branonix.core.print;

import android.util.Log;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

class PrinterZebra extends Printer {
	private static final boolean DEBUG = true;
	/**
	 * Vertical position of the current line, starting at 1; each print or newline element adds
	 * increm to it, and it keeps growing across every element this instance renders.
	 */
	private int y_aux = 1;
	/**
	 * Size attribute of the last print element, or 0 after a newline; it pads the height in the
	 * header line.
	 */
	private int sizeUltimoRenglon = 0;
	/**
	 * Line step set by the last print element: 25 per unit of size, with size 0 also giving 25;
	 * newline reuses it.
	 */
	private int increm = 25;
	/**
	 * Parent record of the current job, set by print and read by the head, detail and footer
	 * steps, so those steps must run after print assigns it.
	 */
	private Hashtable registro = null;

	PrinterZebra() {
		Log.d("DKCORE", "*** PrinterZebra construida *****");
		setRecordData(new Hashtable());
	}

	@Override
	protected void print(I_Printer client_obj, String printerCode,
			String printerPort,
			String entityName,
			Hashtable data) {
		Log.d("DKCORE", "Imprimir en : impresora = " + printerCode
				+ " puerto = " + printerPort);
		registro = data;
		StringBuffer toPrint = new StringBuffer();
		String mensajeError = null;
		// Null or empty data is answered with an error key, and nothing is queued.
		if (data != null && data.size() != 0) {
			mensajeError = toPrintHead(entityName, toPrint);
			if (mensajeError != null) {
				client_obj.printerResponse(mensajeError);
			} else {
				mensajeError = toPrintDetail(entityName, toPrint);
				if (mensajeError != null) {
					client_obj.printerResponse(mensajeError);
				} else {
					mensajeError = toPrintFooter(entityName, toPrint);
					if (mensajeError != null) {
						client_obj.printerResponse(mensajeError);
					} else {

						// Inserted at the front only now, because its height field needs the final
						// y_aux: e.g. y_aux 101 after a last line of size 1 gives 101 + (1 + 1) *
						// 30 = 161.
						toPrint.insert(0, "! 0 200 200 "
								+ (y_aux + ((sizeUltimoRenglon + 1) * 30))
								+ " 1\r\n");
						toPrint.append("FORM\r\n");
						toPrint.append("PRINT\r\n");

						// The job carries the port and the complete command text and is handed to
						// the shared queue rather than sent from here.
						Impresora.TareaPendiente tareaPendiente = new Impresora.TareaPendiente(
								printerPort, null, toPrint.toString());
						Impresora.getInstance().addTareaImprimir(tareaPendiente);
					}
				}
			}
		} else {
			// retorna el error al iniciador del pedido
			client_obj.printerResponse("error.printer.no_data");
		}

	}

	/**
	 * Returns an error key only when the head template is missing; the parent record is set as
	 * record data before rendering.
	 */
	private String toPrintHead(String entityName, StringBuffer toPrint) {
		String result = null;
		Element eHead = getTemplateHead(entityName);
		if (eHead != null) {
			setRecordData(registro);
			toPrintElement(eHead, toPrint);
		} else {
			result = "error.printer.missing_template";
		}
		return result;
	}

	/**
	 * Renders the detail template once for each child record under ENTIDADES_HIJAS, a table of
	 * Vectors of Hashtables, setting that child as record data first. Table order follows the
	 * Hashtable's enumeration, which is unspecified. With no detail template or no child tables
	 * nothing is added and no error is returned.
	 */
	private String toPrintDetail(String entityName, StringBuffer toPrint) {
		String result = null;
		Element eDetail = getTemplateDetail(entityName);
		if (eDetail != null) {
			Vector registrosHijos;
			Hashtable registroHijo;
			Hashtable tablasHijas = (Hashtable) registro.get("ENTIDADES_HIJAS");
			if (tablasHijas != null) {
				Enumeration claves = tablasHijas.keys();
				while (claves.hasMoreElements()) {
					registrosHijos = (Vector) tablasHijas.get(claves
							.nextElement());
					for (int i = 0; i < registrosHijos.size(); i++) {
						registroHijo = (Hashtable) registrosHijos.elementAt(i);
						setRecordData(registroHijo);
						toPrintElement(eDetail, toPrint);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Puts the parent record back as record data, because the detail loop leaves the last child
	 * set; a missing footer template is not an error.
	 */
	private String toPrintFooter(String entityName, StringBuffer toPrint) {
		String result = null;
		Element eFooter = getTemplateFooter(entityName);
		if (eFooter != null) {
			setRecordData(registro);
			toPrintElement(eFooter, toPrint);
		}
		return result;

	}

	/**
	 * Appends the output of each child node in order; an exception from one node is logged and
	 * that node adds nothing, so the remaining elements still render.
	 */
	private void toPrintElement(Element element, StringBuffer toPrint) {

		for (int i = 0; i < element.getChildNodes().getLength(); i++) {
			try {
				Node e = (element.getChildNodes()).item(i);
				toPrint.append(analizarElemento(e, i));
			} catch (Exception e) {
				Log.d("DKCORE", "*** excepcion devolviendo elemento #:" + i
						+ " " + e.getMessage());
			}
		}
	}

	private String analizarElemento(Node e) {
		return "";
	}

	/**
	 * Chooses the output by node name, ignoring case; any other node, such as whitespace text
	 * between elements, gives an empty string.
	 */
	private String analizarElemento(Node e, int i) {
		String result = "";
		if (e.getNodeName().equalsIgnoreCase("align")) {
			// A missing type attribute throws here, and the caller's catch drops the element.
			String type = e.getAttributes().getNamedItem("type").getNodeValue();
			Log.d("DKCORE", "***  elemento align encontrado ->" + e.getNodeName()
					+ " type:" + type);

			result = type.toUpperCase() + "\r\n";

		} else if (e.getNodeName().equalsIgnoreCase("print")) {

			String font;
			if (e.getAttributes().getNamedItem("font") != null) {
				font = e.getAttributes().getNamedItem("font").getNodeValue();
			} else {
				font = "";
			}

			String size;
			if (e.getAttributes().getNamedItem("size") != null) {
				size = e.getAttributes().getNamedItem("size").getNodeValue();
			} else {
				size = "";
			}
			String x = "4";

			// Size 0 and size 1 both step 25, and size 2 steps 50. A missing size is "", so
			// parseInt throws before y_aux moves.
			if (size.equals("0"))
				increm = 25;
			else {
				int size_aux = Integer.parseInt(size);

				increm = size_aux * 25;
			}

			y_aux += increm;
			String y = String.valueOf(y_aux);

			String textoTemp =  getTextoParaImprimir(e);

			Log.d("DKCORE",  "***  elemento print encontrado -> FONT:" + font + " "
					+ "SIZE:" + size + " " + x + " " + y + "  imprimira:" + textoTemp);
			
			// The marker is stripped and two strokes are drawn just past the text's computed end:
			// font 0, size 1 and text "SI" give width 16 * 2 = 32 and xTemp 4 + 32 = 36, so the
			// strokes run down to (46, bottom) and back up to (56, top).
			if ((textoTemp!=null) && (textoTemp.contains(":::CODIGO:::CHECK"))) {
				textoTemp = textoTemp.replace(":::CODIGO:::CHECK", "");
				int largoTexto = getFontWidth(Integer.parseInt(font), Integer.parseInt(size)) * textoTemp.length() ;
				int xTemp = Integer.parseInt(x) + largoTexto;
				result = "TEXT " + font + " " + size + " " + x + " " + y + " "
						+ textoTemp + "\r\nLINE " + xTemp + " " + (y_aux + (increm/2)) + " " + (xTemp+10) + " " + (y_aux +increm- 2) + " 2\r\nLINE " + (xTemp+10) + " " 
						+ (y_aux + increm - 2)+ " " + (xTemp+20) + " " + (y_aux  + 2)+ " 2\r\n";
					
			}
			else if ((textoTemp!=null) && (textoTemp.contains(":::CODIGO:::CRUZ"))) {
				// Same width calculation, but the two strokes are the crossing diagonals of a box
				// 20 wide, from y_aux + 2 to y_aux + increm - 2.
				textoTemp = textoTemp.replace(":::CODIGO:::CRUZ", "");
				int largoTexto = getFontWidth(Integer.parseInt(font), Integer.parseInt(size)) * textoTemp.length() ;
				int xTemp = Integer.parseInt(x) + largoTexto;
				result = "TEXT " + font + " " + size + " " + x + " " + y + " "
						+ textoTemp + "\r\nLINE " + xTemp + " " + (y_aux + 2) + " " + (xTemp+20) + " " + (y_aux + increm - 2) + " 2\r\nLINE " + xTemp + " " 
						+ (y_aux + increm - 2)+ " " + (xTemp+20) + " " + (y_aux  + 2)+ " 2\r\n";
			}
			else if ((textoTemp!=null) && (!textoTemp.equals(""))) {
				
				// Plain text; a null or empty text emits nothing, although y_aux has already
				// advanced.
				result = "TEXT " + font + " " + size + " " + x + " " + y + " "
						+ textoTemp + "\r\n";
			}

			// Recorded even when no text was emitted, so the header padding follows the last print
			// element.
			sizeUltimoRenglon = Integer.parseInt(size);

		} else if (e.getNodeName().equalsIgnoreCase("newline")) {

			Log.d("DKCORE", "***  elemento newline encontrado");

			// Advances by the step of the last print element and emits an empty text line at the
			// new position.
			y_aux += increm;
			result = "TEXT 7 0 4 " + y_aux + " \r\n"; // PRINT LINEFEED

			sizeUltimoRenglon = 0;
		}

		return result;

	}

	/**
	 * 0 Standard
	 * 1 Script
	 * 2 OCR-A
	 * 4 Unison
	 * 5 Manhattan
	 * 6 MICR
	 * 7 Warwick
	 * 
	 **/
	public String getNombreFuente(int font) {
		String[] nombres = { "Standard", "Script", "OCR-A", "", "Unison",
				"Manhattan", "MICR", "Warwick" };
		// font must be 0 to 7; any other value throws ArrayIndexOutOfBoundsException.
		return nombres[font];
	}

	// ancho de caracter indexado por {font, size}
	public int getFontWidth(int font, int size) {

		int[][] ancho = { { 8, 16, 8, 16, 32, 16, 32, 0 },
				{ 0, 0, 0, 0, 0, 0, 0, 0 }, { 20, 20, 0, 0, 0, 0, 0, 0 },
				{ 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0 },
				{ 0, 0, 0, 0, 0, 0, 0, 0 }, { 28, 0, 0, 0, 0, 0, 0, 0 },
				{ 12, 12, 0, 0, 0, 0, 0, 0 }, };

		// Both indexes must be 0 to 7 or the lookup throws; the print path passes the element's
		// font and size attributes straight in.
		return ancho[font][size];
	}

	// altura de caracter indexada por {font, size}
	public int getFontHeight(int font, int size) {
		int[][] altura = { { 9, 9, 18, 18, 18, 36, 36, 0 },
				{ 48, 0, 0, 0, 0, 0, 0, 0 }, { 12, 24, 0, 0, 0, 0, 0, 0 },
				{ 0, 0, 0, 0, 0, 0, 0, 0 },
				{ 47, 94, 45, 90, 180, 270, 360, 450 }, { 24, 48, 46, 92, 0, 0, 0, 0 }, { 27, 0, 0, 0, 0, 0, 0, 0 },
				{ 24, 48, 0, 0, 0, 0, 0, 0 }, };

		return altura[font][size];

	}

}
