/*
 * Row of the pending document-sync table: which entity record to sync, its flow status and its
 * direction, read and written through plain accessors by the document sync manager.
 */
package ar.com.branonix.core.db.sync.syncDocumentos;

public class SyncDocumentoValue {
	
	/**
	 * Set to -1 before a new row is saved; rows read back carry the stored id, which the manager
	 * passes on to delete the row after a successful sync.
	 */
	private long id;
	private String entidad;
	private String recordguid;
	private String fechaAlta;
	private String fechaSync;
	private String campoStatus;
	private String statusFlow;
	/**
	 * True sends documents to the server and walks child records; false downloads them, and only
	 * then is idPadre filled.
	 */
	private boolean haciaServidor;
	private String idRegistro;
	private String idPadre;
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getEntidad() {
		return entidad;
	}
	public void setEntidad(String entidad) {
		this.entidad = entidad;
	}
	public String getRecordguid() {
		return recordguid;
	}
	public void setRecordguid(String recordguid) {
		this.recordguid = recordguid;
	}
	public String getFechaAlta() {
		return fechaAlta;
	}
	public void setFechaAlta(String fechaAlta) {
		this.fechaAlta = fechaAlta;
	}
	public String getFechaSync() {
		return fechaSync;
	}
	public void setFechaSync(String fechaSync) {
		this.fechaSync = fechaSync;
	}
	public String getCampoStatus() {
		return campoStatus;
	}
	public void setCampoStatus(String campoStatus) {
		this.campoStatus = campoStatus;
	}
	public String getStatusFlow() {
		return statusFlow;
	}
	public void setStatusFlow(String statusFlow) {
		this.statusFlow = statusFlow;
	}
	public boolean isHaciaServidor() {
		return haciaServidor;
	}
	public void setHaciaServidor(boolean haciaServidor) {
		this.haciaServidor = haciaServidor;
	}
	public String getIdRegistro() {
		return idRegistro;
	}
	public void setIdRegistro(String idRegistro) {
		this.idRegistro = idRegistro;
	}
	public String getIdPadre() {
		return idPadre;
	}
	public void setIdPadre(String idPadre) {
		this.idPadre = idPadre;
	}

}
