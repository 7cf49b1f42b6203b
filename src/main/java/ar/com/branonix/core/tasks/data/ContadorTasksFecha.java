package ar.com.branonix.core.tasks.data;

import java.util.Date;

/**
 * Cantidad de tareas pendientes, vencidas y completadas de un dia (TaskManager.getCantidadesTareasPorFecha).
 */
public class ContadorTasksFecha {

	private Date date;
	private int pendientes;
	private int vencidos;
	private int completados;

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public int getPendientes() {
		return pendientes;
	}

	public void setPendientes(int pendientes) {
		this.pendientes = pendientes;
	}

	public int getVencidos() {
		return vencidos;
	}

	public void setVencidos(int vencidos) {
		this.vencidos = vencidos;
	}

	public int getCompletados() {
		return completados;
	}

	public void setCompletados(int completados) {
		this.completados = completados;
	}
}
