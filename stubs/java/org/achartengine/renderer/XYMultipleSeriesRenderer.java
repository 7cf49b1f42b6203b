/*
 * Stand-in for org.achartengine.renderer.XYMultipleSeriesRenderer of AChartEngine (org.achartengine, a chart rendering library no Maven
 * registry serves). Compile-level: only the members the unreached Grafico calls; it keeps the
 * values it is given and draws nothing.
 */
package org.achartengine.renderer;

import android.graphics.Paint;

import java.util.HashMap;
import java.util.Map;

public class XYMultipleSeriesRenderer extends DefaultRenderer {

	private float axisTitleTextSize;
	private int[] margins;
	private int xLabels;
	private int yLabels;
	private final Map<Double, String> xTextLabels = new HashMap<Double, String>();
	private Paint.Align xLabelsAlign;
	private double barSpacing;
	private String yTitle;
	private double xAxisMin;
	private double xAxisMax;
	private double yAxisMin;
	private double yAxisMax;

	public void setAxisTitleTextSize(float size) {
		this.axisTitleTextSize = size;
	}

	public void setMargins(int[] margins) {
		this.margins = margins;
	}

	public void setXLabels(int xLabels) {
		this.xLabels = xLabels;
	}

	public void setYLabels(int yLabels) {
		this.yLabels = yLabels;
	}

	public void addXTextLabel(double x, String text) {
		xTextLabels.put(x, text);
	}

	public void setXLabelsAlign(Paint.Align align) {
		this.xLabelsAlign = align;
	}

	public void setBarSpacing(double spacing) {
		this.barSpacing = spacing;
	}

	public void setYTitle(String title) {
		this.yTitle = title;
	}

	public void setXAxisMin(double min) {
		this.xAxisMin = min;
	}

	public void setXAxisMax(double max) {
		this.xAxisMax = max;
	}

	public void setYAxisMin(double min) {
		this.yAxisMin = min;
	}

	public void setYAxisMax(double max) {
		this.yAxisMax = max;
	}
}
