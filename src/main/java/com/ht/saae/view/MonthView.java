/*
 * Draws a 3-by-4 grid of month names for picking a month of one displayed year, and reports the
 * tapped month to a listener. The inner Surface holds sizes taken from the screen metrics.
 * onMeasure asks it for the grid height, onLayout creates its paints and outline path, and onDraw
 * needs that to have happened first. calculatePointPosition maps touches to a 1-based cell index.
 * A press may highlight the cell, and a release sends the first day of that month to
 * OnItemClickListener, in the device's current year shifted by currentYearDeltaIndex. Several
 * methods share one Calendar and reload it before use.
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
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.ht.saae.R;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 月份视图
 * 用于选择月份
 */
@SuppressLint("ClickableViewAccessibility")
public class MonthView extends View implements View.OnTouchListener {
    private static final String TAG = "anCalendar"; // log tag
    // date
    private Date currentDate;
    /**
     * Scratch calendar shared by the date methods; most call setTime before reading it, but
     * getYear and setYear use whatever date it last held.
     */
    private Calendar calendar;
    // view
    private int firstDayOfWeekIndex = Calendar.SUNDAY;
    /**
     * Number of month cells drawn, and the upper bound a touched month must not exceed.
     */
    private int months = 12; // 每月天数
    /**
     * Grid columns used for hit testing and the vertical divider lines; drawCellText and
     * drawCellBg divide by 3 directly, so both must change together.
     */
    private int columns = 3;
    /**
     * Grid rows; this sets the measured height in Surface.resize, the horizontal lines in
     * updatePath and the highest row a touch can hit.
     */
    private int rows = 4;
    /**
     * Positive when the shown year is after the device's current year, e.g. 1 for next year;
     * onTouch adds it to today's year instead of reading currentDate.
     */
    private int currentYearDeltaIndex = 0;//当前年的偏移值
    /**
     * Holds two-digit month strings such as "05"; listed months draw in textColor and can be
     * highlighted on press, unlisted ones draw in the grey borderColor.
     */
    List<String> disableDateList = new ArrayList<String>();
    private Surface surface;
    /**
     * 1-based cell to highlight; 0 at start and -1 after a year change both mean none, since
     * onDraw only draws values above 0.
     */
    private int touchDownCellIndex;
 
    public MonthView(Context context) {
        super(context);
        init();
    }
 
    public MonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
 
    public MonthView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
 
    /**
     * The Surface is built before density is stored on it; Surface.init later uses density to
     * scale the border width during layout.
     */
    @SuppressWarnings("deprecation")
	private void init() {
        currentDate = new Date();
        calendar = Calendar.getInstance();
        calendar.setTime(currentDate);
 
        surface = new Surface();
        surface.density = getResources().getDisplayMetrics().density;
        setBackgroundColor(surface.bgColor);
        setOnTouchListener(this);
    }
 
    /**
     * Ignores the parent's specs: width is the full screen width and height is rows × cellHeight
     * plus 4 px, e.g. a 1920 px tall screen gives cellHeight 192 and height 772.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        surface.resize();

        widthMeasureSpec = MeasureSpec.makeMeasureSpec(surface.width, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(surface.height, MeasureSpec.EXACTLY);
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        // With EXACTLY specs, super.onMeasure stores the spec sizes, so this call fixes the final
        // measured size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
 
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Log.d(TAG, "[onLayout] changed:" + (changed?"new size":"not change") + " left:" + left + " top:" + top + " right:" + right + " bottom:" + bottom);
        // Paints and boxPath exist only after a layout that reports a change; onDraw dereferences
        // them, so drawing depends on this having run.
        if(changed){
            surface.init();
        }
        super.onLayout(changed, left, top, right, bottom);
    }
 
    @Override
    protected void onDraw(Canvas canvas) {
        // Rebuilt every frame so the outline follows the current rows and cell sizes.
        surface.updatePath();
        canvas.drawPath(surface.boxPath, surface.borderPaint);
 
        // 绘制星期头部
        float weekTop = surface.monthHeight + surface.weekHeight*3/4f;
        // Week header band; weekHeight is set to 0 in Surface and its label text size derives from
        // it, so the band and labels take no height.
        canvas.drawRect(0f, 0f, surface.width, surface.weekHeight, surface.weekBgPaint);
        for(int i=0; i< surface.weekText.length; i++){
            float weekLeft = i * surface.cellWidth + (surface.cellWidth - surface.weekPaint.measureText(surface.weekText[i])) / 2;
            // The first and last labels, from getDaySub(1) and getDaySub(7), use weekendPaint.
            canvas.drawText(surface.weekText[i], weekLeft, weekTop, (i==0||i==surface.weekText.length-1) ? surface.weekendPaint : surface.weekPaint);
        }


        // 绘制按下之后的cell背景色
        if (touchDownCellIndex > 0) {
            // Drawn before the month text so the labels stay on top of the highlight.
            drawCellBg(canvas, touchDownCellIndex, surface.cellDownColor);
        }

        //绘制每个月份
        for(int i=0; i<months; i++){
            //绘制月份
        	int color = surface.textColor;
        	// Two digits, e.g. index 4 gives "05", to match the strings kept in disableDateList.
        	String month = String.format("%02d", i+1);
        	// Listed months keep textColor; every other month is drawn in borderColor.
        	if( ! disableDateList.contains(month) ){
        		color = surface.borderColor;
        	}
        	drawCellText(canvas, i, surface.monthText[i], color);
        }
 
        super.onDraw(canvas);
    }

    //计算有多少天, 第一天星期几
    @SuppressWarnings("deprecation")
	private void calculateDate(){
        // 日历中的日期
        calendar.setTime(currentDate);
        calendar.set(Calendar.DATE, 1);

        firstDayOfWeekIndex = calendar.get(Calendar.DAY_OF_WEEK);
        calendar.setTime(currentDate);
        calendar.add(Calendar.MONTH, 1);
        calendar.set(Calendar.DATE, 0);
        months = calendar.get(Calendar.DATE);
        rows = (firstDayOfWeekIndex + months -1) / 7
                + ((firstDayOfWeekIndex + months -1) % 7 > 0 ? 1 : 0);

    }
 
    // 绘制日期文本
    private void drawCellText(Canvas canvas, int index, String month, int textColor){
        // Takes a 0-based index. columnIndex is the horizontal cell (1..3) and rowIndex the
        // vertical one. Example: index 4 gives columnIndex 2, rowIndex 2.
        int columnIndex = (index+firstDayOfWeekIndex-1) % 3 + 1;
        int rowIndex = (index+firstDayOfWeekIndex-1) / 3 + 1;
 
        surface.datePaint.setColor(textColor);
 
        // Baseline sits 60% down the cell; rows are 1-based, so row 1 starts right under the
        // header.
        float top = surface.monthHeight + surface.weekHeight+ (rowIndex - 1) * surface.cellHeight + surface.cellHeight * 0.6f;
        // Centred by measuring the label, e.g. cellWidth 360 and a 60 px label give left 150 in
        // column 1.
        float left = surface.cellWidth * (columnIndex - 1) + (surface.cellWidth - surface.datePaint.measureText(month)) / 2f;
        canvas.drawText(month, left, top, surface.datePaint);
    }
 
    // 绘制日期点击后的背景色
    private void drawCellBg(Canvas canvas, int index, int color){
        // Takes a 1-based index, so multiples of 3 land in the third cell. Example: index 6 gives
        // columnIndex 3, rowIndex 2.
        int columnIndex = index % 3 + ((index % 3 == 0) ? 3 : 0);
        int rowIndex = index / 3 + ((index % 3 > 0) ? 1 : 0);
        Log.d("draw cell bg", String.format("x:%d,y:%d", columnIndex, rowIndex));
        surface.cellBgPaint.setColor(color);
		// Left and top are inset by borderWidth so the grid lines stay visible around the
		// highlight.
		float left = surface.cellWidth * (columnIndex - 1) + surface.borderWidth;
		float top = surface.monthHeight + surface.weekHeight + (rowIndex - 1) * surface.cellHeight + surface.borderWidth;
		canvas.drawRect(left, top, left + surface.cellWidth - surface.borderWidth, top
				+ surface.cellHeight - surface.borderWidth, surface.cellBgPaint);
    }
 
    //设置当前日历日期
    public Date getCurrentDate() {
        return currentDate;
    }

    public void setCurrentDate(Date currentDate) {
        // Also recomputes the year offset from the device's current year, e.g. a date one year
        // ahead gives 1.
        this.currentDate = currentDate;
        calendar.setTime(this.currentDate);
        currentYearDeltaIndex = calendar.get(Calendar.YEAR) - Calendar.getInstance().get(Calendar.YEAR);
        invalidate();
    }

    //获取年
    @SuppressWarnings("deprecation")
	public int getYear() {
        // Reads the shared calendar, so it reports the year of whatever date was loaded last,
        // which after setCalendarData may differ from currentDate.
        return calendar.get(Calendar.YEAR);
    }

    //设置年
    public void setYear(int year) {
        // Changes only the year field of the calendar's last loaded date, keeping its month and
        // day, and makes that the new currentDate.
        int oYear = Calendar.getInstance().get(Calendar.YEAR);
        currentYearDeltaIndex = year - oYear;
        calendar.set(Calendar.YEAR, year);
        currentDate = calendar.getTime();
        invalidate();
    }
    
    
    //点击向左（减少）年份
    public String clickLeftYear() {
        // The offset and currentDate move together so onTouch and the returned title stay on the
        // same year.
        currentYearDeltaIndex--;
        calendar.setTime(currentDate);
        calendar.add(Calendar.YEAR, -1);
        currentDate = calendar.getTime();
        // -1 clears the press highlight, since onDraw only draws indexes above 0.
        touchDownCellIndex = -1;
        invalidate();
        return getYearAndMonth();
    }
 
    // 返回当前显示的日期
    public String getDate(String simpleDateFormat){
        // The pattern is applied with the default locale, e.g. "yyyy-MM" gives the shown year and
        // month.
        return new SimpleDateFormat(simpleDateFormat).format(currentDate);
    }
 
    // 顶部时间日期
    public String getYearAndMonth(){
    	String yearUnit = "年";
    	// Only the year is returned, followed by 年 when the default language contains "zh" and
    	// bare otherwise.
    	if( ! Locale.getDefault().getLanguage().contains("zh") ){
    		yearUnit = "";
    	}
        // 日历中的日期
        calendar.setTime(currentDate);
        int year = calendar.get(Calendar.YEAR);

        return String.format("%d%s", year, yearUnit);
    }
 
    //点击向右（增加）年份
	public String clickRightYear() {
        // Mirrors clickLeftYear: one year forward, highlight cleared, new title returned.
        currentYearDeltaIndex++;
        calendar.setTime(currentDate);
        calendar.add(Calendar.YEAR, 1);
        currentDate = calendar.getTime();
        touchDownCellIndex = -1;
        invalidate();
        return getYearAndMonth();
    }
 
    //设置日历中的内容
    public void setCalendarData(Date date) {
        // 日历中的日期
        calendar.setTime(date);
        // Loads only the shared calendar; currentDate and currentYearDeltaIndex keep their values.
        invalidate();
    }


	
    /**
     * 获取当前禁用的列表
     * */
	public List<String> getDisableDateList() {
		// Returns the live list, so a caller's edits change what the next draw shows.
		return disableDateList;
	}

	/**
	 * 设置禁用列表
	 * */
	public void setDisabledDateList(List<String> disabledDateList) {
		// Copies the entries into the view's own list; no invalidate is made, so the change shows
		// only at the next redraw.
		disableDateList.clear();
		disableDateList.addAll(disabledDateList);
	}

    //手指按下，设置点击的背景位置
    private void setSelectedDateByCoor(float x, float y) {
        
        int index = calculatePointPosition(x, y);
        // The index is 1-based and firstDayOfWeekIndex starts at Calendar.SUNDAY (1), so index 5
        // maps to month 5; -1 from a touch outside the rows falls below 1.
        int selectedMonth = index - firstDayOfWeekIndex + 1;
        if(selectedMonth >= 1 && selectedMonth <= months){
        	String month = String.format("%02d", selectedMonth);
        	// Only listed months get the highlight; otherwise touchDownCellIndex keeps its
        	// previous value.
        	if( disableDateList.contains(month) ){
        		touchDownCellIndex = index;
        	}
        }
        invalidate();
    }
    
    

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 手指按下与抬起事件
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                setSelectedDateByCoor(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                float x = event.getX();
                float y = event.getY();
                // The release is tested on its own coordinates, so lifting over another cell
                // selects that cell.
                int index = calculatePointPosition(x, y);
                int selectedMonth = index - firstDayOfWeekIndex + 1;

                // 设置选中日期
                if(selectedMonth >= 1 && selectedMonth <= months){
                    // Starts from now and shifts by the year offset, then sets the first day of
                    // the chosen month, keeping the current time of day; e.g. offset 1 and cell 5
                    // give the first of May next year.
                    Calendar c = Calendar.getInstance();
                    c.add(Calendar.YEAR, currentYearDeltaIndex);
                    c.set(c.get(Calendar.YEAR), selectedMonth-1, 1);
                    // Fires for every month in range, whether or not it is in disableDateList.
                    if(onItemClickListener != null){
                        onItemClickListener.OnItemClick(c.getTime());
                    }
                }
                invalidate();
                break;
            default:
                break;
        }
        // Consuming every event keeps the gesture with this view, so ACTION_UP arrives after
        // ACTION_DOWN.
        return true;
    }
   
    // 计算触摸坐标位置
    private int calculatePointPosition(float x, float y) {
        y -= surface.weekHeight;
        // Row and column are 1-based with partial cells rounded up: with cellHeight 192 and
        // cellWidth 360, (400, 200) gives row 2, column 2 and index (2-1)*3+2 = 5; y exactly 0
        // gives row 0.
        int hang = (int) (y / surface.cellHeight) + (y % surface.cellHeight > 0 ? 1 : 0);
        int lie = (int) (x / surface.cellWidth) + (x % surface.cellWidth > 0 ? 1 : 0);
        int index = 0;
        // Rows outside 1..rows give -1; the column is not range-checked.
        if( hang > 0 && hang <= rows){
            index = (hang-1) * columns + lie;
        }else{
            index = -1;
        }
        return index;
    }
 
    /**
     * Holds the grid's geometry, colours and paints; the constructor sets the sizes, and init,
     * called from onLayout, creates the paints.
     */
    private class Surface{
        public Paint borderPaint, weekBgPaint, weekPaint, datePaint, cellBgPaint, weekendPaint;
        public float borderWidth;

        public int bgColor = Color.parseColor("#FFFFFF");
        private int textColor = Color.BLACK;
        private int borderColor = Color.parseColor("#CCCCCC");
        public int todayNumberColor = Color.RED;
        public int cellDownColor = Color.parseColor("#CCFFFF");
        public int cellSelectedColor = Color.parseColor("#99CCFF");
        
        public float density;
        public float monthHeight;
        public float weekHeight;
        public float cellHeight;
        public float cellWidth;
        public int height;
        public int width;
        public Path boxPath;
        /**
         * Built once with the default locale when the Surface is created, like monthText below, so
         * later locale changes are not picked up.
         */
        public String[] weekText = {
        		getDaySub(1, Locale.getDefault()), 
        		getDaySub(2, Locale.getDefault()), 
        		getDaySub(3, Locale.getDefault()), 
        		getDaySub(4, Locale.getDefault()), 
        		getDaySub(5, Locale.getDefault()), 
        		getDaySub(6, Locale.getDefault()), 
        		getDaySub(7, Locale.getDefault()), 
        		};
        public String[] monthText = {
        		getMonthSub(1, Locale.getDefault()), 
        		getMonthSub(2, Locale.getDefault()), 
        		getMonthSub(3, Locale.getDefault()), 
        		getMonthSub(4, Locale.getDefault()), 
        		getMonthSub(5, Locale.getDefault()),
        		getMonthSub(6, Locale.getDefault()), 
        		getMonthSub(7, Locale.getDefault()), 
        		getMonthSub(8, Locale.getDefault()),
        		getMonthSub(9, Locale.getDefault()), 
        		getMonthSub(10, Locale.getDefault()),
        		getMonthSub(11, Locale.getDefault()), 
        		getMonthSub(12, Locale.getDefault()),
        		};
        public Surface(){
            // Two fifths of the screen height and the full width are split into 4 rows and 3
            // columns, e.g. a 1080 × 1920 screen gives cells of 360 × 192.
            height = getContext().getResources().getDisplayMetrics().heightPixels * 2/5;
            width = getContext().getResources().getDisplayMetrics().widthPixels;
            monthHeight = 0;
            weekHeight = 0;
            cellHeight = (height-monthHeight-weekHeight) / 4f;
            cellWidth = width / 3f;

        }
 
        public void resize(){
            float contentHeight = 0;
            // Height follows rows, e.g. 4 rows of 192 give 768, then 772 with the margin.
            contentHeight = monthHeight + weekHeight + (rows * cellHeight);
            height = (int) contentHeight + 4;//+4 for avoid measure small
        }
 
        public void init(){
            //初始化边框画笔
            borderPaint = new Paint();
            borderPaint.setColor(borderColor);
            borderPaint.setStyle(Paint.Style.STROKE);
            // Half a dp but at least 1 px: density 3 gives 1.5, and density 1.5 gives 0.75, which
            // is raised to 1.
            borderWidth = (float) (0.5 * density);
            borderWidth = borderWidth<1 ? 1 :borderWidth;
            borderPaint.setStrokeWidth(borderWidth);

            float textSize = cellHeight * 0.4f;
            //初始化标题背景画笔
            weekBgPaint = new Paint();
            weekBgPaint.setColor(Color.parseColor("#a2E5E5E7"));
            weekBgPaint.setStyle(Paint.Style.FILL);
            //初始化头部星期文本画笔
            weekPaint = new Paint();
            weekPaint.setColor(textColor);
            weekPaint.setAntiAlias(true);
            weekPaint.setTextSize(weekHeight * 0.6f);//get text size
            weekPaint.setTypeface(Typeface.DEFAULT);
            //初始化头部周末文本画笔
            weekendPaint = new Paint(weekPaint);
            weekendPaint.setColor(Color.parseColor("#51CFFA"));
            //日期文本画笔
            datePaint = new Paint();
            datePaint.setColor(textColor);
            datePaint.setAntiAlias(true);
            // Month label size comes from the normal_textSize dimension, not from the cell height.
            float datePaintSize = (float) (getContext().getResources().getDimensionPixelSize(R.dimen.normal_textSize));
            datePaint.setTextSize(datePaintSize);//get text size
            datePaint.setTypeface(Typeface.DEFAULT);
            //初始化方框
            boxPath = new Path();
            // boxPath must exist before updatePath resets it.
            updatePath();
            //cell background
            cellBgPaint = new Paint();
            cellBgPaint.setAntiAlias(true);
            cellBgPaint.setStyle(Paint.Style.FILL);
            // Replaced in drawCellBg before every use.
            cellBgPaint.setColor(cellSelectedColor);
        }
 
        //初始化日历的框框path
        public void updatePath(){
            boxPath.reset();
            float left = 0f;
            float top = 0f;
            float right = width;

            // The path starts at (0,0), so this first relative line is the top edge and the next
            // is the header's lower edge.
            boxPath.rLineTo(right, top); // go right lin
            boxPath.moveTo(left, top + monthHeight + weekHeight);//locate left bottom point
            boxPath.rLineTo(right, top);//go right line

            // rows + 1 lines close the grid at top and bottom, e.g. 4 rows give 5 horizontal
            // lines.
            for( int i=0; i < rows +1; i++){
                boxPath.moveTo(left, top + monthHeight + weekHeight + i* cellHeight); //slip to next first and paint
                boxPath.rLineTo(right, top);//go right
            }
            // Vertical lines at x = 0, cellWidth and 2 × cellWidth; with dx 0, each runs straight
            // down through all rows.
            for(int i=0; i< columns; ++i){
                boxPath.moveTo(i * cellWidth, top + monthHeight + weekHeight);
                boxPath.rLineTo(left, rows * cellHeight);
            }
        }
    }
 

    /**
     * Receives the first day of the tapped month when the finger is lifted.
     */
    public interface OnItemClickListener {
        public void OnItemClick(Date currentDate);
    }
    
    private OnItemClickListener onItemClickListener;
 
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
  
	/**
	 * 获取月份名（缩写）
	 * */
	public static String getMonthSub(int month, Locale locale) {
		String n = getMonthName(month, locale);
		// Chinese locales get the number followed by 月, e.g. 5 gives "5月"; others get up to three
		// letters of the full name, e.g. "January" becomes "Jan".
		if( locale.getLanguage().contains("zh") ){
			n = String.format("%d月", month);
		}else{
			n= n.substring(0, n.length()<3?n.length():3);
		}
		return n;
	}
	
	/**
	 * 获取星期名（缩写）
	 * */
	public static String getDaySub(int day, Locale locale) {
		String n = getDayName(day, locale);
		// Chinese names keep only their last character; others keep up to three letters, e.g.
		// "Sunday" gives "Sun".
		if( locale.getLanguage().contains("zh") ){
			n= n.substring(n.length()-1);
		}else{
			n= n.substring(0, n.length()<3?n.length():3);
		}
		return n;
	}

	/**
	 * 取月份名称（跟随系统语言）
	 * */
	public static String getMonthName(int month){
		return getMonthName(month, Locale.getDefault());
	}
		
	/**
	 * 取月份名称<br>
	 * 例如<br>
	 * 1 => January<br>
	 * 2 => February<br>
	 * */
	public static String getMonthName(int month, Locale locale){
		DateFormatSymbols d = new DateFormatSymbols(locale);
		String[] months = d.getMonths();
		// month is 1-based, so 1..12 pick the twelve names at indexes 0..11.
		return months[month-1];
	}

	/**
	 * 根据星期获取星期的名字
	 * @param dayOfWeek 1（Sunday）-> 7(Saturday)
	 * */
	public static String getDayName(int dayOfWeek, Locale locale) {
		DateFormatSymbols d = new DateFormatSymbols(locale);
		String[] days = d.getWeekdays();
		// getWeekdays is indexed by the Calendar day constants, so dayOfWeek is used with no
		// shift.
		return days[dayOfWeek];
	}
}
