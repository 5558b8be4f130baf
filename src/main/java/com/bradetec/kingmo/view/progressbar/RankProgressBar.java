/*
 * Composite LinearLayout that inflates a layout holding a ProgressBar, a value TextView and a
 * label container, then keeps the label placed along the bar. setValues stores the
 * progress-to-maximum ratio in pro, updates the text and the bar, and moves the label to that
 * fraction of progress_ll's width. onMeasure repeats the move with the measured width, so the
 * label ends up in the right place once the view has been sized, even if setValues ran earlier.
 */
package com.bradetec.kingmo.view.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradetec.kingmo.R;

public class RankProgressBar extends LinearLayout {
	private int count = 0;
	private Context context;
	private LinearLayout ll_progressbar;
	private LinearLayout progress_ll ;
	private RelativeLayout rl_progress;
	private TextView pb_value;
    private ProgressBar pb_progressbar;
    /**
     * Ratio of progress to maximum, shared by setValues and onMeasure; for example 30 of 120 gives
     * 0.25, so a 400-pixel-wide bar puts the label at x = 100.
     */
    private double pro;
    private boolean isFirstLoading = false;
    private double result = 0;

	public RankProgressBar(Context context)  
	{  
		this(context, null);  
		this.context = context;
	}  
	public RankProgressBar(Context context, AttributeSet attrs)  
	{  
		super(context, attrs);  
		this.context= context;  
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li;
		li = (LayoutInflater)getContext().getSystemService(infService);
		// Attaching to this view makes the inflated children its direct content, and the
		// findViewById lookups below only succeed after this call.
		li.inflate(R.layout.layout_rankprogressbar, this, true);
		pb_value= (TextView) findViewById(R.id.pb_value);
		pb_progressbar = (ProgressBar) findViewById(R.id.pb_progress);
		rl_progress = (RelativeLayout) findViewById(R.id.rl_progress);
		ll_progressbar= (LinearLayout) findViewById(R.id.ll_progressbar);
		progress_ll= (LinearLayout) findViewById(R.id.progress_ll);



	} 
	@Override  
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)  
	{  
		//调用父组件的方法完成测量  
		super.onMeasure(widthMeasureSpec,heightMeasureSpec);  
		//宽度测出后再设置进度文字位置（setValues 时可能尚未布局，宽度为 0）
		rl_progress.setX((float)(progress_ll.getMeasuredWidth()*pro));
	}  

	@Override  
	protected void onDraw(Canvas canvas)  
	{  
		super.onDraw(canvas);  

	}  


	/*
	 * 更新进度条
	 * */
	public void setValues(int NewProgress,int maxProgress) {
		count++;
		// Double division keeps the fraction; a maximum of 0 gives Infinity, or NaN when progress
		// is also 0, and that value reaches setX.
		pro = (double)NewProgress/(double)maxProgress ;
		
		
		//设置数值
		pb_value.setText(NewProgress+"");
		//设置进度条
		pb_progressbar.setMax(maxProgress);
		pb_progressbar.setProgress(NewProgress);
		//设置进度文字位置
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        progress_ll.measure(w, h);
        int totalWidth = progress_ll.getWidth();
        rl_progress.setX((float)(totalWidth*pro));
    }
}
