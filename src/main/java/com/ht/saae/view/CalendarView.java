/*
 * Month grid drawn by hand on a canvas: a header row of weekday names, then one cell per day.
 * calculateDate derives the first weekday, the day count and the row count from currentDate.
 * Surface turns those values into sizes, paints and a grid path, and onMeasure, onDraw and onTouch
 * all share the same cell arithmetic. Days listed in disableDateList are drawn black and are the
 * only ones that respond to touch; tapping one reports its date to OnItemClickListener. A month
 * change clears the list, so callers set it again for the new month.
 */
package com.ht.saae.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ht.saae.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 日历视图（按月显示日期）
 * disableDateList 中的日期("dd")为有数据的日期：黑色显示，可点击；其余为灰色
 */
@SuppressLint("ClickableViewAccessibility")
public class CalendarView extends View implements View.OnTouchListener {
    // date
    private Date currentDate;
    /**
     * Shared scratch calendar: every method first sets it from currentDate, so whatever it holds
     * between calls does not matter.
     */
    private Calendar calendar;
    // view
    private int firstDayOfWeekIndex = Calendar.SUNDAY; // 1号是星期几
    private int days = 31; // 每月天数
    private int columns = 7;
    /**
     * Number of week rows the month needs, 4 to 6; it sets the view height and the grid lines.
     */
    private int rows = 6;
    /**
     * Day numbers as two-digit strings such as "05", matching the "%02d" lookups in onDraw and
     * onTouch.
     */
    List<String> disableDateList = new ArrayList<String>();
    private Surface surface;
    // 按下的cell(从1开始)，-1表示没有
    private int touchDownCellIndex = -1;

    public CalendarView(Context context) {
        super(context);
        init();
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The month is calculated first; Surface fixes its sizes from the screen here, while its
     * paints are created later in onLayout.
     */
    private void init() {
        currentDate = new Date();
        calendar = Calendar.getInstance();
        calculateDate();

        surface = new Surface();
        surface.density = getResources().getDisplayMetrics().density;
        setBackgroundColor(surface.bgColor);
        setOnTouchListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 高度随行数变化
        surface.resize();
        // The parent's measure specs are ignored: width is the full screen width and height
        // follows the current row count.
        setMeasuredDimension(surface.width, surface.height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Paints and path are built on the first layout and rebuilt whenever the bounds change;
        // onDraw depends on them, so drawing needs a layout first.
        if (changed || surface.boxPath == null) {
            surface.init();
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The grid path is rebuilt on every draw so it matches the row count after a month change.
        surface.updatePath();
        canvas.drawPath(surface.boxPath, surface.borderPaint);

        // 绘制星期头部
        float weekTop = surface.weekHeight * 3 / 4f;
        // The text baseline sits at three quarters of the header height, and the first and last
        // header columns use the weekend colour.
        canvas.drawRect(0f, 0f, surface.width, surface.weekHeight, surface.weekBgPaint);
        for (int i = 0; i < surface.weekText.length; i++) {
            float weekLeft = i * surface.cellWidth + (surface.cellWidth - surface.weekPaint.measureText(surface.weekText[i])) / 2;
            canvas.drawText(surface.weekText[i], weekLeft, weekTop, (i == 0 || i == surface.weekText.length - 1) ? surface.weekendPaint : surface.weekPaint);
        }

        // 绘制按下之后的cell背景色
        if (touchDownCellIndex > 0) {
            // The highlight remains after the finger lifts, until a month change resets it to -1.
            drawCellBg(canvas, touchDownCellIndex, surface.cellDownColor);
        }

        // 绘制每一天，有数据的为黑色，其余为灰色
        for (int i = 0; i < days; i++) {
            int color = surface.textColor;
            // A day missing from the list takes the border grey; day 5 is looked up as "05".
            if (!disableDateList.contains(String.format("%02d", i + 1))) {
                color = surface.borderColor;
            }
            drawCellText(canvas, i, String.valueOf(i + 1), color);
        }
        super.onDraw(canvas);
    }

    // 计算有多少天, 第一天星期几, 几行
    private void calculateDate() {
        calendar.setTime(currentDate);
        // Moving to day 1 gives the weekday the month starts on.
        calendar.set(Calendar.DATE, 1);
        firstDayOfWeekIndex = calendar.get(Calendar.DAY_OF_WEEK);
        days = calendar.getActualMaximum(Calendar.DATE);
        // Day 1 is preceded by first-1 blank cells, so this equals ceil((first-1+days)/7). A
        // 31-day month starting Saturday (7) gives 36/7+1 = 6 rows; a 28-day month starting Sunday
        // (1) gives 27/7+1 = 4.
        rows = (firstDayOfWeekIndex + days - 2) / columns + 1;
    }

    // 绘制日期文本，index从0开始
    private void drawCellText(Canvas canvas, int index, String text, int textColor) {
        // Zero-based grid cell of the day: in a month starting Wednesday (4), day 1 (index 0)
        // lands in cell 3, which is row 0, column 3.
        int cell = index + firstDayOfWeekIndex - 1;
        surface.datePaint.setColor(textColor);
        // The baseline sits at 60% of the cell height, and the text is centred in its column.
        float top = surface.weekHeight + (cell / columns) * surface.cellHeight + surface.cellHeight * 0.6f;
        float left = surface.cellWidth * (cell % columns) + (surface.cellWidth - surface.datePaint.measureText(text)) / 2f;
        canvas.drawText(text, left, top, surface.datePaint);
    }

    // 绘制点击后的背景色，index从1开始
    private void drawCellBg(Canvas canvas, int index, int color) {
        surface.cellBgPaint.setColor(color);
        // Inset by the border width so the fill leaves the grid lines visible.
        float left = surface.cellWidth * ((index - 1) % columns) + surface.borderWidth;
        float top = surface.weekHeight + ((index - 1) / columns) * surface.cellHeight + surface.borderWidth;
        canvas.drawRect(left, top, left + surface.cellWidth - surface.borderWidth, top
                + surface.cellHeight - surface.borderWidth, surface.cellBgPaint);
    }

    // 切换月份后重新计算
    private String changeMonth(int delta) {
        calendar.setTime(currentDate);
        // Calendar.add carries across years, so stepping back from January gives December of the
        // previous year.
        calendar.add(Calendar.MONTH, delta);
        currentDate = calendar.getTime();
        // The highlight and the enabled days belong to the old month, so both are cleared.
        touchDownCellIndex = -1;
        disableDateList.clear();
        calculateDate();
        // The row count, and with it the height, can change, so a new measure is requested;
        // invalidate alone would keep the old size.
        requestLayout();
        invalidate();
        return getYearAndMonth();
    }

    //点击向左（减少）月份
    public String clickLeftMonth() {
        return changeMonth(-1);
    }

    //点击向右（增加）月份
    public String clickRightMonth() {
        return changeMonth(1);
    }

    //获取年
    public int getYear() {
        calendar.setTime(currentDate);
        return calendar.get(Calendar.YEAR);
    }

    //设置年，月份不变
    public void setYear(int year) {
        calendar.setTime(currentDate);
        // The month stays the same but is recalculated, because it can start on another weekday in
        // another year.
        calendar.set(Calendar.YEAR, year);
        currentDate = calendar.getTime();
        calculateDate();
        requestLayout();
        invalidate();
    }

    // 返回当前显示的日期
    public String getDate(String simpleDateFormat) {
        // Formats with the default locale; the pattern is parsed again on each call.
        return new SimpleDateFormat(simpleDateFormat).format(currentDate);
    }

    // 顶部年月
    public String getYearAndMonth() {
        calendar.setTime(currentDate);
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, hence +1.
        int month = calendar.get(Calendar.MONTH) + 1;
        // Chinese locales get a year-then-month form marked with 年 and 月; other locales get the
        // short month name followed by the year.
        if (Locale.getDefault().getLanguage().contains("zh")) {
            return String.format("%d年%d月", year, month);
        }
        return String.format("%s %d", MonthView.getMonthSub(month, Locale.getDefault()), year);
    }

    /**
     * 获取有数据的日期列表("dd")
     */
    public List<String> getDisableDateList() {
        // Returns the live list, so changes made by the caller show on the next draw.
        return disableDateList;
    }

    /**
     * 设置有数据的日期列表("dd")
     */
    public void setDisabledDateList(List<String> disabledDateList) {
        // Copies the entries into the view's own list, so later changes to the argument are not
        // seen; it does not redraw by itself, and a null argument throws.
        disableDateList.clear();
        disableDateList.addAll(disabledDateList);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 1-based cell under the finger, or -1 outside the date area.
        int index = calculatePointPosition(event.getX(), event.getY());
        // In a month starting Wednesday (4), cell 4 maps to day 1 and cells 1 to 3 map to -2
        // through 0, which the next check rejects.
        int day = index - firstDayOfWeekIndex + 1;
        // 只有有数据的日期可点击
        if (day < 1 || day > days || !disableDateList.contains(String.format("%02d", day))) {
            // Touches on blank or unlisted cells are consumed as well, so the view's own click
            // handling never runs.
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownCellIndex = index;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                calendar.setTime(currentDate);
                // Only the day of month changes; the time of day comes from currentDate.
                calendar.set(Calendar.DATE, day);
                if (onItemClickListener != null) {
                    onItemClickListener.OnItemClick(calendar.getTime());
                }
                // The pressed cell stays highlighted after release; move events fall to default,
                // so sliding onto another cell does not move it.
                touchDownCellIndex = index;
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }

    // 计算触摸坐标所在cell(从1开始)，不在日期区域返回-1
    private int calculatePointPosition(float x, float y) {
        // Coordinates are shifted below the header, so taps on the header return -1.
        y -= surface.weekHeight;
        if (y < 0 || x < 0 || x >= surface.width) {
            return -1;
        }
        int hang = (int) (y / surface.cellHeight);
        int lie = (int) (x / surface.cellWidth);
        // Taps below the last used row are rejected, including the few extra pixels that resize
        // adds.
        if (hang >= rows) {
            return -1;
        }
        // Example: second row, third column gives 1 * 7 + 2 + 1 = 10.
        return hang * columns + lie + 1;
    }

    /**
     * Drawing sizes, colours and paints, with sizes taken from the screen once at construction.
     */
    private class Surface {
        public Paint borderPaint, weekBgPaint, weekPaint, datePaint, cellBgPaint, weekendPaint;
        public float borderWidth;

        public int bgColor = Color.parseColor("#FFFFFF");
        private int textColor = Color.BLACK;
        private int borderColor = Color.parseColor("#CCCCCC");
        public int cellDownColor = Color.parseColor("#CCFFFF");

        public float density;
        public float weekHeight;
        public float cellHeight;
        public float cellWidth;
        public int height;
        public int width;
        public Path boxPath;
        public String[] weekText = new String[7];

        public Surface() {
            // 屏幕高度的2/5，分为星期头部和6行日期
            height = getContext().getResources().getDisplayMetrics().heightPixels * 2 / 5;
            width = getContext().getResources().getDisplayMetrics().widthPixels;
            // The height is split into seven equal bands, one header and six date rows. On a 1920
            // px tall screen the height is 768, so header and cells are about 109.7 px each.
            weekHeight = height / 7f;
            cellHeight = (height - weekHeight) / 6f;
            cellWidth = width / (float) columns;
            for (int i = 0; i < 7; i++) {
                weekText[i] = MonthView.getDaySub(i + 1, Locale.getDefault());
            }
        }

        public void resize() {
            // Fits the height to the actual rows: five rows at 109.7 px give about 109.7 + 548.6 +
            // 4 = 662 px.
            height = (int) (weekHeight + rows * cellHeight) + 4;//+4 for avoid measure small
        }

        public void init() {
            //初始化边框画笔
            borderPaint = new Paint();
            borderPaint.setColor(borderColor);
            borderPaint.setStyle(Paint.Style.STROKE);
            // Half a dp but never thinner than 1 px: density 3 gives 1.5 px, density 1.5 gives 1
            // px.
            borderWidth = (float) (0.5 * density);
            borderWidth = borderWidth < 1 ? 1 : borderWidth;
            borderPaint.setStrokeWidth(borderWidth);
            //初始化标题背景画笔
            weekBgPaint = new Paint();
            weekBgPaint.setColor(Color.parseColor("#a2E5E5E7"));
            weekBgPaint.setStyle(Paint.Style.FILL);
            //初始化头部星期文本画笔
            weekPaint = new Paint();
            weekPaint.setColor(textColor);
            weekPaint.setAntiAlias(true);
            // Weekday text is half the header height.
            weekPaint.setTextSize(weekHeight * 0.5f);
            weekPaint.setTypeface(Typeface.DEFAULT);
            //初始化头部周末文本画笔
            weekendPaint = new Paint(weekPaint);
            weekendPaint.setColor(Color.parseColor("#51CFFA"));
            //日期文本画笔
            datePaint = new Paint();
            datePaint.setColor(textColor);
            datePaint.setAntiAlias(true);
            datePaint.setTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.normal_textSize));
            datePaint.setTypeface(Typeface.DEFAULT);
            //初始化方框
            boxPath = new Path();
            // boxPath has to exist before updatePath, which resets it.
            updatePath();
            //cell background
            cellBgPaint = new Paint();
            cellBgPaint.setAntiAlias(true);
            cellBgPaint.setStyle(Paint.Style.FILL);
        }

        //初始化日历的框框path
        public void updatePath() {
            boxPath.reset();
            // The first segment runs from the origin along the top edge of the header.
            boxPath.rLineTo(width, 0);
            // rows + 1 horizontal lines bound the date rows; vertical lines start at the left edge
            // of each of the seven columns and span only the used rows.
            for (int i = 0; i < rows + 1; i++) {
                boxPath.moveTo(0, weekHeight + i * cellHeight);
                boxPath.rLineTo(width, 0);
            }
            for (int i = 0; i < columns; ++i) {
                boxPath.moveTo(i * cellWidth, weekHeight);
                boxPath.rLineTo(0, rows * cellHeight);
            }
        }
    }

    public interface OnItemClickListener {
        public void OnItemClick(Date currentDate);
    }

    /**
     * Optional; without a listener, taps on listed days only move the highlight.
     */
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
