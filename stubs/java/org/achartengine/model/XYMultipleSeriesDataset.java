/*
 * Stand-in for org.achartengine.model.XYMultipleSeriesDataset of AChartEngine (org.achartengine, a chart rendering library no Maven
 * registry serves). Compile-level: only the members the unreached Grafico calls; it keeps the
 * values it is given and draws nothing.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {

	private final List<XYSeries> series = new ArrayList<XYSeries>();

	public void addSeries(XYSeries serie) {
		series.add(serie);
	}
}
