// Stand-in for achartengine's XYMultipleSeriesRenderer: only the members this app calls, plus getters the chart view reads.
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesRenderer {
    private int xLabels = 5;
    private int yLabels = 5;
    private boolean zoomEnabled = true;
    private boolean panXEnabled = true;
    private boolean panYEnabled = true;
    private boolean zoomButtonsVisible;
    private int xAxisColor = Color.LTGRAY;
    private int yAxisColor = Color.LTGRAY;
    private int marginsColor = Color.TRANSPARENT;
    private final List<XYSeriesRenderer> renderers = new ArrayList<XYSeriesRenderer>();

    public void setXLabels(int xLabels) {
        this.xLabels = xLabels;
    }

    public void setYLabels(int yLabels) {
        this.yLabels = yLabels;
    }

    public void setZoomEnabled(boolean enabled) {
        this.zoomEnabled = enabled;
    }

    public void setPanEnabled(boolean enabledX, boolean enabledY) {
        this.panXEnabled = enabledX;
        this.panYEnabled = enabledY;
    }

    public void setZoomButtonsVisible(boolean visible) {
        this.zoomButtonsVisible = visible;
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
