// Stand-in for achartengine's XYMultipleSeriesRenderer: only the members this app calls, plus getters the chart view reads.
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesRenderer {
    private int xAxisColor = Color.LTGRAY;
    private int yAxisColor = Color.LTGRAY;
    private int marginsColor = Color.TRANSPARENT;
    private final List<XYSeriesRenderer> renderers = new ArrayList<XYSeriesRenderer>();

    // Labels, zoom and pan: the stand-in chart draws no labels and takes no touch.
    public void setXLabels(int xLabels) {
    }

    public void setYLabels(int yLabels) {
    }

    public void setZoomEnabled(boolean enabled) {
    }

    public void setPanEnabled(boolean enabledX, boolean enabledY) {
    }

    public void setZoomButtonsVisible(boolean visible) {
    }

    public int getXAxisColor() {
        return xAxisColor;
    }

    public void setXAxisColor(int color) {
        this.xAxisColor = color;
    }

    public int getYAxisColor() {
        return yAxisColor;
    }

    public void setYAxisColor(int color) {
        this.yAxisColor = color;
    }

    public int getMarginsColor() {
        return marginsColor;
    }

    public void setMarginsColor(int color) {
        this.marginsColor = color;
    }

    public synchronized void addSeriesRenderer(XYSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    public synchronized int getSeriesRendererCount() {
        return renderers.size();
    }

    public synchronized XYSeriesRenderer getSeriesRendererAt(int index) {
        return renderers.get(index);
    }
}
