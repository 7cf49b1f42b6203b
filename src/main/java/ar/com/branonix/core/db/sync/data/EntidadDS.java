/*
 * Plain holder for an entity's sync data: six collections set and read through accessors with no
 * checks, each null until its setter runs.
 */
package ar.com.branonix.core.db.sync.data;

import java.util.Hashtable;
import java.util.Vector;

public class EntidadDS {
	
	private Vector flowStatus;
	private Vector estructuras;
	private Vector perspectivas;
	/**
	 * Declared with String keys and values, but the accessors take and return a raw Hashtable, so
	 * no key or value type is checked when it is set.
	 */
	private Hashtable<String, String> atributos;
	private Vector entidadeshijas;
	private Vector entidadespadres;
	
	public void setFlowStatus(Vector flowStatus) {
		this.flowStatus = flowStatus;
	}

	public void setEstructuras(Vector estructuras) {
		this.estructuras = estructuras;
	}

	public void setPerspectivas(Vector perspectivas) {
		this.perspectivas = perspectivas;
	}

	public Vector getFlowStatus() {
		return flowStatus;
	}

	public Vector getEstructuras() {
		return estructuras;
	}

	public Vector getPerspectivas() {
		return perspectivas;
	}

	public Hashtable getAtributos() {
		return atributos;
	}

	public void setAtributos(Hashtable atributos) {
		this.atributos = atributos;
	}

	public Vector getEntidadeshijas() {
		return entidadeshijas;
	}

	public void setEntidadeshijas(Vector entidadeshijas) {
		this.entidadeshijas = entidadeshijas;
	}

	public Vector getEntidadespadres() {
		return entidadespadres;
	}

	public void setEntidadespadres(Vector entidadespadres) {
		this.entidadespadres = entidadespadres;
	}

}
