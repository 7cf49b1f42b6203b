/*
 * Stand-in for org.achartengine.model.CategorySeries of AChartEngine (org.achartengine, a chart rendering library no Maven
 * registry serves). Compile-level: only the members the unreached Grafico calls; it keeps the
 * values it is given and draws nothing.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class CategorySeries {

	private final String title;
	private final List<String> categorias = new ArrayList<String>();
	private final List<Double> valores = new ArrayList<Double>();

	public CategorySeries(String title) {
		this.title = title;
	}

	public void add(String category, double value) {
		categorias.add(category);
		valores.add(value);
	}

	public void add(double value) {
		add(title + " " + valores.size(), value);
	}

	/** Values at x = 1, 2, 3... */
	public XYSeries toXYSeries() {
		XYSeries serie = new XYSeries(title);
		for (int i = 0; i < valores.size(); i++) {
			serie.add(i + 1, valores.get(i));
		}
		return serie;
	}
}
