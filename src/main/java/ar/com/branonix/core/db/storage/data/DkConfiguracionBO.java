/*
 * Plain data holder for one configuration entry: a name, a description, a dtype text, a value kept
 * as a String and an int toserver value, each with a getter and setter and no logic of its own.
 */
package ar.com.branonix.core.db.storage.data;

public class DkConfiguracionBO {

	private String name;
	private String descripcion;
	private String dtype;
	private String valor;
	private int toserver;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getToserver() {
		return toserver;
	}
	public void setToserver(int toserver) {
		this.toserver = toserver;
	}
	public String getDescripcion() {
		return descripcion;
	}
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
	public String getDtype() {
		return dtype;
	}
	public void setDtype(String dtype) {
		this.dtype = dtype;
	}
	public String getValor() {
		return valor;
	}
	public void setValor(String valor) {
		this.valor = valor;
	}
}
