/*
 * Holds one component's attributes as a mutable, serializable bean: strings for identity, display,
 * range and value settings, three boolean flags, a link to an IComponent and a raw Hashtable. Each
 * field is read and written only through its plain getter and setter, with no checks or
 * conversion, so callers may set and read values in any order.
 */
package ar.com.branonix.core.ui.custom.component.data;

import ar.com.branonix.core.ui.custom.component.IComponent;

import java.io.Serializable;
import java.util.Hashtable;

public class AtributosComponent implements Serializable{

	private String id;

	private String clave;

	private String render;

	/**
	 * Protected, unlike the other fields, so subclasses can read or replace it directly without
	 * going through getTitle and setTitle.
	 */
	protected String title;

	private String format;

	private String initialvalue;

	/**
	 * Range bounds are kept as text, and nothing here parses or compares them, so a non-numeric
	 * value or a min above max is stored exactly as given.
	 */
	private String rangemin;

	private String rangemax;

	/**
	 * Held as a String like the range bounds, so any number conversion is left to whoever reads
	 * it.
	 */
	private String decimalcount;

	private String tabrel;

	private String listcode;

	private String listtext;

	private String name;

	private String value;

	private String tipoDato;

	private String entidad;

	private String sentence;

	private String longit;

	/**
	 * All three flags start false, so a new instance is not required, not read-only and not
	 * isdescr until a setter changes them.
	 */
	private boolean requerido = false;

	private boolean readonly = false;

	private boolean isdescr = false;

	/**
	 * This field is serialized with the rest of the object, so the assigned IComponent must be
	 * serializable or null for serialization to succeed.
	 */
	private IComponent componente;

	/**
	 * This is a raw Hashtable, so its keys and values are unchecked, and the setter keeps the
	 * caller's own table, so later changes to it show through getEstructura.
	 */
	private Hashtable estructura;

	private String nominit;

	public Hashtable getEstructura() {
		return estructura;
	}

	public void setEstructura(Hashtable estructura) {
		this.estructura = estructura;
	}

	public String getEntidad() {
		return entidad;
	}

	public void setEntidad(String entidad) {
		this.entidad = entidad;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTipoDato() {
		return tipoDato;
	}

	public void setTipoDato(String tipoDato) {
		this.tipoDato = tipoDato;
	}

	public String getDecimalcount() {
		return decimalcount;
	}

	public void setDecimalcount(String decimalcount) {
		this.decimalcount = decimalcount;
	}

	public String getLongit() {
		return longit;
	}

	public void setLongit(String longit) {
		this.longit = longit;
	}

	public String getRender() {
		return render;
	}

	public void setRender(String render) {
		this.render = render;
	}

	public boolean isIsdescr() {
		return isdescr;
	}

	public void setIsdescr(boolean isdescr) {
		this.isdescr = isdescr;
	}

	public String getClave() {
		return clave;
	}

	public void setClave(String clave) {
		this.clave = clave;
	}

	public boolean isRequerido() {
		return requerido;
	}

	public void setRequerido(boolean requerido) {
		this.requerido = requerido;
	}

	public String getRangemin() {
		return rangemin;
	}

	public void setRangemin(String rangemin) {
		this.rangemin = rangemin;
	}

	public String getRangemax() {
		return rangemax;
	}

	public void setRangemax(String rangemax) {
		this.rangemax = rangemax;
	}

	public String getTabrel() {
		return tabrel;
	}

	public void setTabrel(String tabrel) {
		this.tabrel = tabrel;
	}

	public boolean isReadonly() {
		return readonly;
	}

	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getListcode() {
		return listcode;
	}

	public void setListcode(String listcode) {
		this.listcode = listcode;
	}

	public String getListtext() {
		return listtext;
	}

	public void setListtext(String listtext) {
		this.listtext = listtext;
	}

	public String getInitialvalue() {
		return initialvalue;
	}

	public void setInitialvalue(String initialvalue) {
		this.initialvalue = initialvalue;
	}

	public String getSentence() {
		return sentence;
	}

	public void setSentence(String sentence) {
		this.sentence = sentence;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public IComponent getComponente() {
		return componente;
	}

	public void setComponente(IComponent componente) {
		this.componente = componente;
	}

	public String getNominit() {
		return nominit;
	}

	public void setNominit(String nominit) {
		this.nominit = nominit;
	}

}
