// Stand-in for achartengine's XYSeries: only the members this app calls, plus getters the chart view reads.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {
    private String title;
    private final List<Double> xs = new ArrayList<Double>();
    private final List<Double> ys = new ArrayList<Double>();

    public XYSeries(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Points stay in the order they are added, duplicates included; achartengine's XYSeries keeps
     * them sorted by x.
     */
    public synchronized void add(double x, double y) {
        xs.add(x);
        ys.add(y);
    }

    public synchronized int getItemCount() {
        return xs.size();
    }

    public synchronized double getX(int index) {
        return xs.get(index);
    }

    public synchronized double getY(int index) {
        return ys.get(index);
    }
}
