package ar.com.branonix.core.db.storage;

import java.io.Serializable;

/**
 * Una fila de DKSEMIC (semiconstante). Viaja como extra "DKSEMIC" entre ListConfiguracion y
 * FormConstantes, por eso es Serializable.
 */
public class SemiConsBO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String caption;
	private String dtype;
	private String format;
	private String valor;
	private boolean identity;
	private boolean readonly;
	private boolean toserver;
	private boolean userChanged = false;

	public SemiConsBO() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getDtype() {
		return dtype;
	}

	public void setDtype(String dtype) {
		this.dtype = dtype;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}

	public boolean isIdentity() {
		return identity;
	}

	public void setIdentity(boolean identity) {
		this.identity = identity;
	}

	public boolean isReadonly() {
		return readonly;
	}

	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}

	public boolean isToserver() {
		return toserver;
	}

	public void setToserver(boolean toserver) {
		this.toserver = toserver;
	}

	public boolean isUserChanged() {
		return userChanged;
	}

	public void setUserChanged(boolean userChanged) {
		this.userChanged = userChanged;
	}
}
