/*
 * ViewGroup that places its children into a grid of square cells, mColumns across, each cell as
 * wide as the width divided by the column count. Children are placed in child order, each at the
 * first free block of column_span by row_span cells, scanning rows top to bottom and columns left
 * to right and adding rows as needed. The same placement runs in onMeasure only to count rows for
 * the height, and again in onLayout to measure and position each child. Children spanning more
 * columns than the grid has are skipped.
 */
package com.draritia.bildwoerterbuch.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.draritia.bildwoerterbuch.R;

import java.util.ArrayList;
import java.util.List;

public class ReorderGridLayout extends ViewGroup {

    private final static String TAG = "ReorderGridLayout";


    /**
     * When true, the grid is logged after each child is placed during the layout pass.
     */
    boolean DEBUG = false;
    /**
     * Row count left by the last placement pass; the measure pass reads it for the height.
     */
    private int total_rows;
    private int mColumns = 4;
    private float mSpacing;

    public ReorderGridLayout(Context context) {
        super(context);
    }

    public ReorderGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ReorderGridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public void setColumnCount(int columns) {
        mColumns = columns;
        requestLayout();
    }

    public int getColumnCount() {
        return mColumns;
    }

    private void init(AttributeSet attrs) {

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ICGridLayout_Layout);
        mColumns = 4;

        a.recycle();
    }


    /**
     * The grid is stored as a list of columns, so printing row by row indexes grid.get(x).get(y).
     */
    private void printGrid(List<List<Integer>> grid) {
        Log.d(TAG, "Current State:");
        for (int y = 0; y < grid.get(0).size(); y++) {
            StringBuilder sb = new StringBuilder();
            for (int x = 0; x < grid.size(); x++) {

                sb.append(grid.get(x).get(y)).append(" ");
            }
            sb.append("\n");
            Log.d(TAG, sb.toString());
        }
    }


    private void onLayoutMeasure(boolean changed, int left, int top, int right, int bottom, boolean measure) {

        // A new grid each pass: mColumns empty columns with no rows, so placement is recomputed
        // from scratch.
        List<List<Integer>> grid = new ArrayList<List<Integer>>();
        for (int i = 0; i < mColumns; i++) {
            addColumnToGrid(grid);
        }
        if (changed || !changed) {
            int width = right - left;

            int count = getChildCount();

            // Integer division drops the remainder. Example: width 410 with 4 columns gives 102 px
            // cells and 2 px left over on the right.
            int cellSize = width / mColumns;


            for (int i = 0; i < count; i++) {
                final View child = getChildAt(i);
                final LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();

                // Such a child could never fit however many rows were added, so the search loop
                // below would not end; it is skipped and not laid out.
                if (layoutParams.column_span > mColumns) {
                    continue;
                }
                Point pos = searchPositionInGrid(grid, layoutParams.column_span, layoutParams.row_span, i);
                // Each miss adds one empty row to every column and retries; at most row_span added
                // rows are needed, since new rows are all free.
                while (pos == null) {
                    addRowToGrid(grid);
                    pos = searchPositionInGrid(grid, layoutParams.column_span, layoutParams.row_span, i);
                }
                if (DEBUG) {
                    if (measure) {
                        printGrid(grid);
                    }
                }


                // Cells are square, so both offsets use cellSize. Example: 102 px cells and
                // position (2, 1) give left 204 and top 102.
                int offsetX = pos.x * cellSize;
                int offsetY = pos.y * cellSize;

                int childHeight = layoutParams.row_span * cellSize;
                int childWidth = layoutParams.column_span * cellSize;

                // Only the layout pass measures and positions children; the measure pass uses the
                // placement for the row count alone.
                if (measure) {
                    child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));

                    child.layout(offsetX, offsetY, offsetX + childWidth,
                            offsetY + childHeight);
                }
            }

            // Rows are always added to every column together, so column 0's size is the row count.
            total_rows = grid.get(0).size();
        }

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        onLayoutMeasure(changed, left, top, right, bottom, true);
    }


    private void addColumnToGrid(List<List<Integer>> grid) {
        grid.add(new ArrayList<Integer>());
    }


    private void addRowToGrid(List<List<Integer>> grid) {
        for (List<Integer> column : grid) {
            //Add row to each column when adding a new row
            column.add(-1);//-1 marks an unclaimed cell
        }
    }


    /**
     * First-fit search that also claims the found cells for child_index; returns null when no
     * block fits in the current rows.
     */
    private Point searchPositionInGrid(List<List<Integer>> grid, int x_span, int y_span, int child_index) {

        for (int y = 0; y < grid.get(0).size() - (y_span - 1); y++) {
            //for each row with enough rows below it

            for (int x = 0; x < grid.size() - (x_span - 1); x++) {
                //for each column with enough columns to the right of it

                boolean isGood = true;


                for (int tx = 0; tx < x_span; tx++) {
                    for (int ty = 0; ty < y_span; ty++) {
                        // Any value 0 or above is a claimed cell; the break leaves only the inner
                        // loop, so the outer loop keeps checking columns.
                        if (grid.get(x + tx).get(y + ty) >= 0) {
                            isGood = false;
                            break;
                        }
                    }
                }

                if (isGood) {
                    for (int tx = 0; tx < x_span; tx++) {
                        for (int ty = 0; ty < y_span; ty++) {
                            // Claiming here makes the next child's search see these cells as
                            // taken.
                            grid.get(x + tx).set(y + ty, child_index);
                        }
                    }
                    return new Point(x, y);
                }

            }

        }
        return null;

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        measureVertical(widthMeasureSpec, heightMeasureSpec);


    }

    public int getCellSize() {
        // Same cell size as the layout pass, but from the laid-out width, so it is 0 before the
        // first layout.
        return getWidth() / mColumns;
    }

    private void measureVertical(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize;

        if (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) {
            widthSize = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            //Vertical orientation requires measureSpecs that have definite size
            throw new RuntimeException("widthMeasureSpec must be AT_MOST or EXACTLY not UNSPECIFIED when orientation == VERTICAL");
        }

        // Only fills the grid to count the rows; children are not measured here.
        onLayoutMeasure(true, 0, 0, 0, 0, false);


        int resultWidth = widthSize;
        // Height is rows times cell size, and with AT_MOST the full offered width is used.
        // Example: 3 rows, width 400, 4 columns give 300.
        int resultHeight = total_rows * (widthSize / mColumns);


        setMeasuredDimension(resultWidth, resultHeight);
    }


    /**
     * Per-child layout information associated with ReorderGridLayout.
     */
    public static class LayoutParams extends MarginLayoutParams {
        /**
         * These shadow the inherited width and height fields; placement reads only row_span and
         * column_span.
         */
        public int width = ViewGroup.LayoutParams.MATCH_PARENT;
        public int height = ViewGroup.LayoutParams.MATCH_PARENT;
        /**
         * Spans are counted in cells; the default of 1 gives a single square cell.
         */
        public int row_span = 1;
        public int column_span = 1;

        public LayoutParams() {
            super(MATCH_PARENT, MATCH_PARENT);
        }

        public LayoutParams(int width, int height) {
            super(width, height);

        }


        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);

            TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.ICGridLayout_Layout);

            row_span = 1;
            column_span = 1;

            a.recycle();
        }

        /**
         * Copies only the base sizes; both spans stay 1.
         */
        public LayoutParams(ViewGroup.LayoutParams params) {
            super(params);
        }
    }


    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }


    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only this class's params carry spans; other params are replaced through
        // generateLayoutParams(p).
        return (p instanceof LayoutParams);
    }


    /**
     * Returns a set of layout parameters with a width and height of
     * {@link android.view.ViewGroup.LayoutParams#MATCH_PARENT}.
     */
    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams();
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }


}
