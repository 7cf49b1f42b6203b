/*
 * Stand-in for org.achartengine.ChartFactory of AChartEngine (org.achartengine, a chart rendering library no Maven
 * registry serves). Compile-level: only the members the unreached Grafico calls; it keeps the
 * values it is given and draws nothing.
 */
package org.achartengine;

import android.content.Context;
import android.content.Intent;

import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

	/** Intent with the chart title only; there is no chart activity behind it. */
	public static Intent getPieChartIntent(Context context, CategorySeries dataset, DefaultRenderer renderer, String title) {
		return new Intent().putExtra(Intent.EXTRA_TITLE, title);
	}

	/** Intent with the chart title only; there is no chart activity behind it. */
	public static Intent getBarChartIntent(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, BarChart.Type type) {
		return new Intent().putExtra(Intent.EXTRA_TITLE, renderer.getChartTitle());
	}
}
