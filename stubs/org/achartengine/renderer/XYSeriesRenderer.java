// Stand-in for achartengine's XYSeriesRenderer: only the members this app calls, plus getters the chart view reads.
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class XYSeriesRenderer {
    private int color = Color.BLUE;
    private float lineWidth = 1f;
    private final List<FillOutsideLine> fills = new ArrayList<FillOutsideLine>();

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    // Values and legends are not drawn by the stand-in chart.
    public void setDisplayChartValues(boolean display) {
    }

    public void setShowLegendItem(boolean show) {
    }

    public void addFillOutsideLine(FillOutsideLine fill) {
        fills.add(fill);
    }

    public FillOutsideLine[] getFillOutsideLine() {
        return fills.toArray(new FillOutsideLine[0]);
    }

    /** An area filled between the series line and the bottom of the chart. */
    public static class FillOutsideLine {
        public enum Type {
            BOUNDS_ALL
        }

        private int color = Color.argb(125, 0, 0, 200);

        /**
         * The type is ignored here; achartengine keeps it and fills by it.
         */
        public FillOutsideLine(Type type) {
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }
    }
}
