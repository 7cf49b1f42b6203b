/*
 * Stand-in for org.achartengine.renderer.SimpleSeriesRenderer of AChartEngine (org.achartengine, a chart rendering library no Maven
 * registry serves). Compile-level: only the members the unreached Grafico calls; it keeps the
 * values it is given and draws nothing.
 */
package org.achartengine.renderer;

public class SimpleSeriesRenderer {

	private int color;
	private boolean displayChartValues;

	public void setColor(int color) {
		this.color = color;
	}

	public void setDisplayChartValues(boolean display) {
		this.displayChartValues = display;
	}
}
