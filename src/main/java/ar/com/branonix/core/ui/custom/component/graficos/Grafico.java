package ar.com.branonix.core.ui.custom.component.graficos;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * 
 * Clase que genera distintos tipos de gráficos usando la librería de AChartEngine
 * 
 */
public class Grafico {
	/**
	 * Dice cuál fue el mayor valor entre todos las series.
	 */
	private  double mayorValor= -1;

	//----------------------------------------------DatosGrafico
	/**
	 * Interfaz que define los datos que utilizará {@link Grafico}
	 * 
	 */
	public interface IDatosGrafico{
		public double getScaleDerecha();
		public double getScaleIzquierda();
		public int getScaleX();
		public int getincrement();
		public int getWidthBarra();
		public String[] getSeries();
		public ArrayList<double[]> getValues();
		public String[] getLabels();
		public int[]getColors();
		public String getTitulo();
	}
	
	
	
	/**
	 * Método que genera un gráfico de tipo torta.
	 * 
	 * @param idatos Interfaz generador de datos para gráficar.
	 * @return Un {@link Intent} que muestra el gráfico.
	 */
	public Intent executePie(Context context, IDatosGrafico idatos) {
		// The pie uses fixed colors and categories; only the title comes from idatos. The three
		// colors pair with the three categories in the order they are added.
		int[] colors = new int[] { Color.RED, Color.YELLOW, Color.BLUE };
		DefaultRenderer renderer = buildCategoryRenderer(colors);
		CategorySeries categorySeries = new CategorySeries("Vehicles Chart");
		categorySeries.add("cars " , 30);
		categorySeries.add("trucks", 20);
		categorySeries.add("bikes ", 60);

		return ChartFactory.getPieChartIntent(context, categorySeries, renderer, idatos.getTitulo());
	}

	/**
	 * Método que genera un gráfico de barras.
	 * @param idatos Interfaz generador de datos para gráficar.
	 * @return Un {@link Intent} que muestra el gráfico.
	 */
	public Intent executeBar(Context context, IDatosGrafico idatos) {
		// Build the dataset before the renderer: building it sets mayorValor, which
		// setChartSettings reads for the Y axis maximum. mayorValor is never reset, so reusing one
		// Grafico keeps the largest value of earlier charts.
		XYMultipleSeriesDataset dataset = buildBarDataset(idatos.getSeries(), idatos.getValues());
		XYMultipleSeriesRenderer renderer = buildBarRenderer(idatos);
		return ChartFactory.getBarChartIntent(context, dataset, renderer, BarChart.Type.DEFAULT);
	}

	/**
	 * Builds an XY multiple series renderer for a bar chart.
	 * 
	 * @param idatos
	 *            the chart data (labels, colors and title)
	 * @return the XY multiple series renderer
	 */
	protected XYMultipleSeriesRenderer buildBarRenderer(IDatosGrafico idatos) {

		String[] titles = idatos.getLabels();
		int[] colors = idatos.getColors();
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		
		renderer.setAxisTitleTextSize((float) 10);
		renderer.setChartTitleTextSize((float) 12);
		renderer.setLabelsTextSize((float) 8);
		renderer.setLegendTextSize((float) 10);
		renderer.setMargins(new int[]{30, 20, 15, 0});

		// One series renderer per color, in series order. ChartFactory expects as many renderers
		// as dataset series, so getColors() must match getSeries() in length.
		int lengthc = colors.length;
		for (int i = 0; i < lengthc; i++) {
			SimpleSeriesRenderer r = new SimpleSeriesRenderer();
			r.setColor(colors[i]);
			renderer.addSeriesRenderer(r);
		}
		setChartSettings(renderer, idatos, Color.GRAY, Color.LTGRAY);
		// No numeric X labels are drawn; the bar names added below are shown instead.
		renderer.setXLabels(0);
		renderer.setYLabels(10);
		
		//Los labels deben ser el nombre de las barras
		double  posicionX=1;
		// Label i goes at x = i + 1: three labels land at 1, 2 and 3.
		for (int i = 0; i < titles.length; i++) {
			String s = titles[i];
			renderer.addXTextLabel(posicionX, s);
			 posicionX=posicionX+1;
		}
		// Every series shows its values on the chart.
		int length = renderer.getSeriesRendererCount();
		for (int i = 0; i < length; i++) {
			SimpleSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(i);
			seriesRenderer.setDisplayChartValues(true);
		}

		return renderer;
	}


	/**
	 * 
	 * Configura el elemento por el cual se dibujará el gráfico.
	 * 
	 * @param renderer Instancia que genera el renderer.
	 * @param idatos Instancia que posee todos los parámetros necesarios para crear el render.
	 * @param axesColor Color de los ejes.
	 * @param labelsColor Color del Label.
	 */
	protected void setChartSettings(XYMultipleSeriesRenderer renderer,
			IDatosGrafico idatos, int axesColor, int labelsColor) {
		renderer.setChartTitle(idatos.getTitulo());
		renderer.setXLabelsAlign(Paint.Align.CENTER);
		renderer.setBarSpacing(0.2);
		renderer.setZoomEnabled(true);
		renderer.setYTitle("Y");
		renderer.setXAxisMin(0);
		renderer.setYAxisMin(0);
		// The X range ends one unit past the longest series: its bars sit at x = 1 to n.
		int maxValores = 0;
		for (int i = 0; i < idatos.getSeries().length; i++) {
			maxValores = Math.max(maxValores, idatos.getValues().get(i).length);
		}
		renderer.setXAxisMax(maxValores + 1);
		// Bar values are stored divided by 100, so the maximum uses the same scale plus 20%
		// headroom: a largest value of 500 gives 6.0. With no values mayorValor stays -1 and the
		// maximum is -0.012.
		renderer.setYAxisMax((mayorValor/100) * 1.2);
		renderer.setAxesColor(axesColor);
		renderer.setLabelsColor(labelsColor);
		renderer.setChartTitleTextSize(14f);
		

	}
	
	/**
	 * Construye conjunto de datos para un gráfico de barras.
	 * 
	 * @param series Nombre de las series de los datos.
	 * @param values Valores de las series.
	 * @return Objeto tipod {@link XYMultipleSeriesDataset} un objeto con datos de series.
	 */
	protected XYMultipleSeriesDataset buildBarDataset(String[] series, List<double[]> values) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		// values must hold at least as many arrays as there are series; array i belongs to series
		// i.
		int length = series.length;
		for (int i = 0; i < length; i++) {
			CategorySeries cserie = new CategorySeries(series[i]);
			double[] v = values.get(i);
			int seriesLength = v.length;
			for (int k = 0; k < seriesLength; k++) {
				//Guarda el mayor valor para escalar el máximo del eje Y.
				if (v[k] > mayorValor )
					mayorValor = v[k];
				
					// Stored divided by 100; the Y axis maximum uses the same factor.
					cserie.add(v[k]/100);
			}
			dataset.addSeries(cserie.toXYSeries());
		}
		return dataset;
	}

	/**
	 * Build a category renderer to custom the more advanced aspects of the
	 * grapical presentation.
	 * 
	 * @param colors
	 *            the series rendering colors
	 * @return the category renderer
	 */
	protected DefaultRenderer buildCategoryRenderer(int[] colors) {
		// One renderer per color, in the order the categories are added.
		DefaultRenderer renderer = new DefaultRenderer();
		for (int color : colors) {
			SimpleSeriesRenderer r = new SimpleSeriesRenderer();
			r.setColor(color);
			renderer.addSeriesRenderer(r);
		}
		return renderer;
	}

}
