/*
 * Serializable holder for one position reading: coordinates, accuracy, precision, course, speed,
 * satellite data, an optional cell, age, date and status and error codes, all exposed through
 * plain getters and setters. Coordinates, speed and precision each carry a separate "has" flag
 * that the value setters do not touch, so a caller that sets a value must set its flag too. Only
 * the three-argument constructor sets flags by itself. An instance built from a CellBO or with no
 * arguments has no date, so getSegundosHastaFecha throws NullPointerException until setFecha is
 * called.
 */
package ar.com.zalnoro.lbs.entity;

import java.io.Serializable;
import java.util.Date;

public class PositionBO implements Serializable {
	
	private int numeroLectura;
	private long antiguedad;
	private double latitud;
	private double longitud;
	private double altitud;
	private double exactitudH;
	private double exactitudV;
	private Date fecha;
	/**
	 * metodo and modo start at -100, unlike the other numeric fields, which start at 0, and keep
	 * that value until setMetodo or setModo is called.
	 */
	private int metodo = -100;
	private int modo = -100;
	private float curso;
	private float velocidad;
	/**
	 * It is serialized along with the position because it is not transient.
	 */
	private CellBO cellBO;
	private boolean posicionXCellID;
	private int status;

	/**
	 * Kept apart from exactitudH and exactitudV; it is read and written only through getPrecition
	 * and setPrecition, and its presence is tracked by tienePrecision.
	 */
	private double precision;
	
	
	private int cantidadSatelites;
	
	private int promCalidadSenialSatelite;
	
	private boolean isValid;
	private int error;
	
	/**
	 * All flags start false; the three-argument constructor sets only altitude, latitude and
	 * longitude to true, leaving speed and precision false.
	 */
	private boolean tieneAltitud=false;
	private boolean tieneLatitud=false;
	private boolean tieneLongitud=false;
	private boolean tieneVelocidad=false;
	private boolean tienePrecision=false;

	
	public PositionBO() {
	}
	
	/**
	 * The arguments come in latitude, longitude, altitude order. fecha is always null in a new
	 * object, so the reading is stamped with the current time.
	 */
	public PositionBO(double latitud, double longitud, double altitud) {
		this.longitud=longitud;
		this.latitud=latitud;
		this.altitud=altitud;
		this.tieneAltitud=true;
		this.tieneLongitud=true;
		this.tieneLatitud=true;
		if (fecha==null){
			fecha = new Date();
		}
		
	}

	/**
	 * Only the cell is stored; the coordinates stay 0, every flag stays false and fecha stays
	 * null.
	 */
	public PositionBO(CellBO cellBO) {
		this.cellBO=cellBO;
	}

	/**
	 * Subtracts the current time from fecha and truncates toward zero; for example, a date 90 s in
	 * the past gives -90, 30 s ahead gives 30, and 1500 ms in the past gives -1.
	 */
	public long getSegundosHastaFecha() {
		return (getFecha().getTime() - System.currentTimeMillis())/1000;
	}
	
	
	public double getAltitud() {
		return altitud;
	}
	
	public void setAltitud(double altitud) {
		this.altitud = altitud;
	}
	
	public double getLatitud() {
		return latitud;
	}
	
	/**
	 * Leaves tieneLatitud unchanged, so hasLatitud keeps its earlier answer until setHasLatitud is
	 * called.
	 */
	public void setLatitud(double latitud) {
		this.latitud = latitud;
	}
	
	public double getLongitud() {
		return longitud;
	}
	
	public void setLongitud(double longitud) {
		this.longitud = longitud;
	}
	
	public double getExactitudH() {
		return exactitudH;
	}

	public double getPrecition() {
		return precision;
	}
	
	public void setPrecition(double pres) {
		this.precision=pres;
	}
	
	public void setExactitudH(double exactitudH) {
		this.exactitudH = exactitudH;
	}
	
	public double getExactitudV() {
		return exactitudV;
	}
	
	public void setExactitudV(double exactitudV) {
		this.exactitudV = exactitudV;
	}
	
	public CellBO getCellBO() {
		return this.cellBO;
	}
	
	public void setCellBO(CellBO cellId) {
		this.cellBO = cellId;
	}
	
	public void setMetodo(int metodo) {
		this.metodo = metodo;
	}
	
	public int getMetodo() {
		return metodo;
	}
	
	public float getCurso() {
		return curso;
	}
	
	public void setCurso(float curso) {
		this.curso = curso;
	}
	
	public float getVelocidad() {
		return velocidad;
	}
	
	public void setVelocidad(float velocidad) {
		this.velocidad = velocidad;
	}
	
	public int getCantidadSatelites() {
		return cantidadSatelites;
	}

	public void setCantidadSatelites(int cantidadSatelites) {
		this.cantidadSatelites = cantidadSatelites;
	}

	public int getPromCalidadSenialSatelite() {
		return promCalidadSenialSatelite;
	}

	public void setPromCalidadSenialSatelite(int promCalidadSenialSatelite) {
		this.promCalidadSenialSatelite = promCalidadSenialSatelite;
	}
	
	public boolean isPosicionXCellID() {
		return posicionXCellID;
	}
	
	public void setPosicionXCellID(boolean posicionXCellID) {
		this.posicionXCellID = posicionXCellID;
	}

	public void setModo(int modo) {
		this.modo = modo;
	}

	public int getModo() {
		return modo;
	}

	public int getNumeroLectura() {
		return numeroLectura;
	}

	public void setNumeroLectura(int numeroLectura) {
		this.numeroLectura = numeroLectura;
	}

	public boolean isValid() {
		return isValid;
	}
	
	public void setValid(boolean isValid) {
		this.isValid = isValid;
	}
	
	public long getAntiguedad() {
		return antiguedad;
	}
	
	public void setAntiguedad(long antiguedad) {
		this.antiguedad = antiguedad;
	}

	public Date getFecha() {
		return fecha;
	}

	public void setFecha(Date fecha) {
		this.fecha = fecha;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}

	public void setHasAltitud(boolean yesno) {
		tieneAltitud=yesno;
	}

	public boolean hasAltitud() {
		return tieneAltitud;
	}

	public void setHasLatitud(boolean yesno) {
		tieneLatitud=yesno;
		
	}

	public boolean hasLatitud() {
		return tieneLatitud;
	}

	public void setHasLongitud(boolean yesno) {
		tieneLongitud=yesno;
		
	}

	public boolean hasLongitud() {
		return tieneLongitud;
	}

	public void setHasVelocidad(boolean yesno) {
		tieneVelocidad=yesno;
		
	}

	public boolean hasVelocidad() {
		return tieneVelocidad;
	}

	public void setHasPresition(boolean yesno) {
		tienePrecision=yesno;
		
	}

	public boolean hasPrecition() {
		return tienePrecision;
	}
	

}
