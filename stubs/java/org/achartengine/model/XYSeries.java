/*
 * Stand-in for org.achartengine.model.XYSeries of AChartEngine (org.achartengine, a chart rendering library no Maven
 * registry serves). Compile-level: only the members the unreached Grafico calls; it keeps the
 * values it is given and draws nothing.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {

	private final String title;
	private final List<double[]> puntos = new ArrayList<double[]>();

	public XYSeries(String title) {
		this.title = title;
	}

	public void add(double x, double y) {
		puntos.add(new double[] { x, y });
	}
}
