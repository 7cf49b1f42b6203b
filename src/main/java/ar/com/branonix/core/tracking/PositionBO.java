/*
 * Mutable holder for one location reading: coordinates, accuracy, speed and course, satellite
 * data, a validity flag, a timestamp and optional cell information. Paired has-flags record which
 * values were actually filled, and only the three-coordinate constructor sets any of them.
 * LbsManager reads isValid to decide whether a reading may become the last valid position.
 */
package ar.com.branonix.core.tracking;

import java.util.Date;

public class PositionBO {

	/**
	 * Both start at -100 rather than 0 until their setters are called.
	 */
	private int metodo = -100;
	private int modo = -100;

	// Si esta en TRUE no se deben usar los metros precision/exactitud (ya que es el CellId)
	private boolean posicionXCellID;	

	private double longitud;
	private double latitud;
	private double altitud;

	private double exactitudH;
	private double exactitudV;
	
	private double precision;
	private float  velocidad;
	private float  curso;
	
	private int cantidadSatelites;
	private int promCalidadSenialSatelite;
	
	/**
	 * Defaults to false, so a producer must call setValid(true) before LbsManager keeps the
	 * reading as its last valid position.
	 */
	private boolean isValid;
	private int numeroLectura;
	private long antiguedad;
	private CellBO cellBO;

	private Date  fecha;
	
	private int status;
	private int error;

	/**
	 * Value setters do not touch these flags: setLatitud alone leaves hasLatitud false until
	 * setHasLatitud(true).
	 */
	private boolean tieneAltitud = false;
	private boolean tieneLatitud = false;
	private boolean tieneLongitud = false;
	private boolean tieneVelocidad = false;
	private boolean tienePrecision = false;
	
	/**
	 * Leaves every flag false, fecha null and isValid false.
	 */
	public PositionBO() {
	}
	
	/**
	 * Arguments come in latitude, longitude, altitude order. Only the three coordinate flags are
	 * set; speed and precision stay unflagged.
	 */
	public PositionBO( double lat, double longi, double alti) {
		longitud = longi;
		latitud = lat;
		altitud = alti;
		
		tieneAltitud = true;
		tieneLatitud =true;
		tieneLongitud =true;
		
		// fecha is still null here, so the timestamp is always the construction time.
		if (fecha==null) {
			fecha=new Date();
		}
	}

	
	/**
	 * Carries only cell data: no coordinates, all has-flags false, fecha null, and posicionXCellID
	 * is not set.
	 */
	public PositionBO(CellBO cell) {
		cellBO = cell;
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

	public void setLatitud(double latitud) {
		this.latitud = latitud;
	}

	public double getLongitud() {
		return longitud;
	}

	public void setLongitud(double longitud) {
		this.longitud=longitud;
	}

	public double getExactitudH() {
		return exactitudH;
	}
	
	/**
	 * precision is stored apart from exactitudH and exactitudV and has its own flag, hasPrecition.
	 */
	public double getPrecition() {
		return precision;
	}
	public void setPrecition(double pres) {
		this.precision = pres;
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
		return cellBO;
	}

	public void setCellBO(CellBO cellId) {
		cellBO = cellId;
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

	// Si esta en TRUE no se deben usar los metros precision/exactitud (ya que es el CellId)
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
		tieneAltitud = yesno;
	}
	public boolean hasAltitud() {
		return tieneAltitud ;
	}
	public void setHasLatitud(boolean yesno) {
		tieneLatitud = yesno;
	}
	public boolean hasLatitud() {
		return tieneLatitud ;
	}
	public void setHasLongitud(boolean yesno) {
		tieneLongitud = yesno;
	}
	public boolean hasLongitud() {
		return tieneLongitud ;
	}
	public void setHasVelocidad(boolean yesno) {
		tieneVelocidad = yesno;
	}
	public boolean hasVelocidad() {
		return tieneVelocidad ;
	}
	/**
	 * Independent of setPrecition; the value and its flag must be set separately.
	 */
	public void setHasPresition(boolean yesno) {
		tienePrecision = yesno;
	}
	public boolean hasPrecition() {
		return tienePrecision ;
	}
}
