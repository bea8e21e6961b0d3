// Stand-in for achartengine's XYSeriesRenderer: only the members this app calls, plus getters the chart view reads.
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class XYSeriesRenderer {
    private int color = Color.BLUE;
    private float lineWidth = 1f;
    private boolean displayChartValues;
    private boolean showLegendItem = true;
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

    public void setDisplayChartValues(boolean display) {
        this.displayChartValues = display;
    }

    public void setShowLegendItem(boolean show) {
        this.showLegendItem = show;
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

        private final Type type;
        private int color = Color.argb(125, 0, 0, 200);

        public FillOutsideLine(Type type) {
            this.type = type;
        }

        public Type getType() {
            return type;
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }
    }
}
