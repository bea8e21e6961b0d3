// Stand-in for achartengine's GraphicalView: only the members this app calls; draws a plain filled line chart.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Unlike achartengine's GraphicalView, which draws through the library's chart classes and answers
 * touch for zoom and pan, this stub draws its own line chart in onDraw: no labels, grid, legend or
 * point markers, and no touch handling.
 */
public class GraphicalView extends View {
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GraphicalView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The whole view takes the margins color here; achartengine paints that color only in the
        // margins around the chart area.
        canvas.drawColor(renderer.getMarginsColor());

        // Value bounds over all series: x from min to max, y from min(0, min) to max.
        double minX = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double minY = 0;
        double maxY = -Double.MAX_VALUE;
        int seriesCount = dataset.getSeriesCount();
        for (int s = 0; s < seriesCount; s++) {
            XYSeries series = dataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                double x = series.getX(i);
                double y = series.getY(i);
                if (Double.isFinite(x) && Double.isFinite(y)) {
                    minX = Math.min(minX, x);
                    maxX = Math.max(maxX, x);
                    minY = Math.min(minY, y);
                    maxY = Math.max(maxY, y);
                }
            }
        }

        float left = getPaddingLeft() + 2;
        float top = getPaddingTop() + 2;
        float right = getWidth() - getPaddingRight() - 2;
        float bottom = getHeight() - getPaddingBottom() - 2;
        if (right > left && bottom > top && minX <= maxX) {
            if (maxY <= minY) {
                maxY = minY + 1;
            }
            int rendererCount = renderer.getSeriesRendererCount();
            for (int s = 0; s < seriesCount && s < rendererCount; s++) {
                drawSeries(canvas, dataset.getSeriesAt(s), renderer.getSeriesRendererAt(s),
                        left, top, right, bottom, minX, maxX, minY, maxY);
            }
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(renderer.getYAxisColor());
        canvas.drawLine(left, top, left, bottom, paint);
        paint.setColor(renderer.getXAxisColor());
        canvas.drawLine(left, bottom, right, bottom, paint);
    }

    private void drawSeries(Canvas canvas, XYSeries series, XYSeriesRenderer r,
            float left, float top, float right, float bottom,
            double minX, double maxX, double minY, double maxY) {
        Path line = new Path();
        float firstX = 0;
        float lastX = 0;
        int points = 0;
        for (int i = 0; i < series.getItemCount(); i++) {
            double x = series.getX(i);
            double y = series.getY(i);
            if (!Double.isFinite(x) || !Double.isFinite(y)) {
                continue;
            }
            float px = maxX > minX ? (float) (left + (x - minX) / (maxX - minX) * (right - left)) : left;
            float py = (float) (bottom - (y - minY) / (maxY - minY) * (bottom - top));
            if (points == 0) {
                line.moveTo(px, py);
                firstX = px;
            } else {
                line.lineTo(px, py);
            }
            lastX = px;
            points++;
            if (maxX <= minX) {
                // A single x value: stretch it into a flat line across the chart.
                line.lineTo(right, py);
                lastX = right;
            }
        }
        if (points == 0) {
            return;
        }

        for (XYSeriesRenderer.FillOutsideLine fill : r.getFillOutsideLine()) {
            Path area = new Path(line);
            area.lineTo(lastX, bottom);
            area.lineTo(firstX, bottom);
            area.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(fill.getColor());
            canvas.drawPath(area, paint);
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(r.getLineWidth());
        paint.setColor(r.getColor());
        canvas.drawPath(line, paint);
    }
}
