/*
 * Stand-in for org.achartengine.chart.BarChart of AChartEngine (org.achartengine, a chart rendering library no Maven
 * registry serves). Compile-level: only the members the unreached Grafico calls; it keeps the
 * values it is given and draws nothing.
 */
package org.achartengine.chart;

public class BarChart {

	public enum Type {
		DEFAULT
	}
}
