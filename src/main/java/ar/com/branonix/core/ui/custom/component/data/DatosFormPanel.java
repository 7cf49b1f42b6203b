package ar.com.branonix.core.ui.custom.component.data;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Datos de un Panel de la perspectiva del formulario (DeKaUtilPerspectivas.getCampoAMostrarPanel).
 * items_field numera "1".."n" los campos (Hashtable de atributos) y los paneles anidados
 * (DatosFormPanel) en el orden del documento. renderMode es "Button" (se abre en DekaFormPanel)
 * o "Group" (se dibuja dentro del formulario). Es Serializable porque viaja con la perspectiva
 * en el borrador serializado del formulario.
 */
public class DatosFormPanel implements Serializable {

	private String id;

	private String renderMode;

	private String titulo;

	private String encabezado;

	private Hashtable items_field;

	private Hashtable<String, DatosFormPanel> items_panel;

	private String entidad;

	private int estado;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRenderMode() {
		return renderMode;
	}

	public void setRenderMode(String renderMode) {
		this.renderMode = renderMode;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public String getEncabezado() {
		return encabezado;
	}

	public void setEncabezado(String encabezado) {
		this.encabezado = encabezado;
	}

	public Hashtable getItems_field() {
		return items_field;
	}

	public void setItems_field(Hashtable items_field) {
		this.items_field = items_field;
	}

	public Hashtable<String, DatosFormPanel> getItems_panel() {
		return items_panel;
	}

	public void setItems_panel(Hashtable<String, DatosFormPanel> items_panel) {
		this.items_panel = items_panel;
	}

	public String getEntidad() {
		return entidad;
	}

	public void setEntidad(String entidad) {
		this.entidad = entidad;
	}

	public int getEstado() {
		return estado;
	}

	public void setEstado(int estado) {
		this.estado = estado;
	}
}
