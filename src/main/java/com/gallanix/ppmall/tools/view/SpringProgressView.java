/*
 * Draws a horizontal progress bar in the lower half of its bounds: a grey rounded track, plus a
 * fill whose width follows progress/max and is painted with a tiled drawable. Progress is stored
 * as a raw count and converted to a pixel width, loding. That conversion runs when progress is set
 * and again after each layout pass, once the measured size is known. getProgresString turns that
 * width back into a whole percentage.
 */
package com.gallanix.ppmall.tools.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.gallanix.ppmall.R;

import java.math.BigDecimal;

@SuppressLint("DrawAllocation")
public class SpringProgressView extends View {
	
	private Paint mPaint;//总的背景
    private float mViewWidth = 0;//宽度
    private float mViewHeight = 0;//高度
    /**
     * Fill width in pixels, (width − 5) / max × progress; for example, width 205, max 100 and
     * progress 50 give 200 / 100 × 50 = 100.
     */
    private float loding=0;
    private SpringProgressView mView;
    /**
     * Total progress count; set it before incrementProgressBy, which divides by it.
     */
    private long max;
    /**
     * Progress count as last passed to incrementProgressBy; each call replaces it rather than
     * adding to it.
     */
    private long incrementProgressBy=0;
    
 
	  public SpringProgressView(Context context) {
		  super(context);
		  initView(context);
	  }
	
	  public SpringProgressView(Context context, AttributeSet attrs) {
		  super(context, attrs);
		  initView(context);
	  }
	
	  public SpringProgressView(Context context, AttributeSet attrs, int defStyle) {
		  super(context, attrs, defStyle);
		  initView(context);
	  }
	
	  private void initView(Context context) {
		  mView=this;
		  //获取高度
		  getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
              @Override
              public void onGlobalLayout() {
            	  // Size is taken only after a layout pass. Until then width and height are 0, so
            	  // progress set earlier is worked out again here against the measured width.
            	  mViewWidth = mView.getMeasuredWidth();
	    	      mViewHeight = mView.getMeasuredHeight();
	    	      // Skips the recompute while no max has been set.
	    	      if (max != 0) {
	    	    	  loding=(mViewWidth-5)/max*incrementProgressBy;
	    	      }
              }
          });
	  }
		
		 @Override
		protected void onDraw(Canvas canvas) {
			//创建矩形
			mPaint=new Paint();
			mPaint.setAntiAlias(true);
			// The track spans the full width and only the lower half of the height.
			RectF rectBg=new RectF(0,mViewHeight/2f,mViewWidth, mViewHeight);
			mPaint.setColor(Color.rgb(199, 199, 199));
			canvas.drawRoundRect(rectBg , (mViewHeight/2f)/3f, (mViewHeight/2f)/2f, mPaint);
			//画空白背景
			mPaint.setColor(Color.GRAY);
			// The fill is inset 2 px from the track's left, top and bottom.
			RectF rectBlackBg=new RectF(2,mViewHeight/2f+2,loding, mViewHeight-2);
			// Keeps a minimum fill of height / 5 pixels so small progress still shows a stub; with
			// height 40, width 200, max 100 and progress 2, 200 / 100 × 2 = 4 is below 8, so the
			// fill ends at x = 8.
			if(mViewHeight/5f >mViewWidth/max*incrementProgressBy){
				rectBlackBg=new RectF(2,mViewHeight/2f+2,mViewHeight/5f, mViewHeight-2);
			}
			
			 Bitmap bitmap =BitmapFactory.decodeResource(getResources(), R.drawable.bull_down);
		     //创建一个以BBitmap为图片、平铺方式为REPEAT(重复)的渲染器
		     BitmapShader mBitmapShader = new BitmapShader(zoomImg(bitmap,bitmap.getWidth(), (int) (mViewHeight/2f)),Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			 Paint mBitmapPaint=new Paint();
   		     mBitmapPaint.setAntiAlias(true);
   		     //设置渲染器
   		     mBitmapPaint.setShader(mBitmapShader);
			 canvas.drawRoundRect(rectBlackBg , (mViewHeight/2f)/3f, (mViewHeight/2f)/2f, mBitmapPaint);
			super.onDraw(canvas);
		}
		 
		 
		    
		 /**
		  * Scales bm to exactly newWidth × newHeight with filtering, without keeping the aspect
		  * ratio.
		  */
		 public static Bitmap zoomImg(Bitmap bm, int newWidth ,int newHeight) {
			  // 获得图片的宽高
			  int width = bm.getWidth();
			  int height = bm.getHeight();
			  // 计算缩放比例
			  float scaleWidth = ((float) newWidth) / width;
			  float scaleHeight = ((float) newHeight) / height;
			  // 取得想要缩放的matrix参数
			  Matrix matrix = new Matrix();
			  matrix.postScale(scaleWidth, scaleHeight);
			  // 得到新的图片
			  return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
		}
		
		 /**
		  * 加载 update
	     * @param progress the new progress amount.
	     */
		 public synchronized void incrementProgressBy(long progress) {
		     this.incrementProgressBy =progress;
		     // Uses the current measured width; before the first layout, the layout listener
		     // recomputes this value.
		     loding=(mViewWidth-5)/max*incrementProgressBy;
		     // postInvalidate lets this be called from a thread other than the UI thread.
		     postInvalidate();
		 }

		    /**
			 * Returns the current progress amount.
			 *
			 * @return the current progress amount.
			 */
		 public synchronized long getProgress() {
		     return incrementProgressBy;
		 }
		 
		 public String getProgresString(){
		     	// Reverses the loding formula to a percentage rounded half-up to two decimals,
		     	// then the int cast drops the decimals; a loding of 99 out of 200 gives 49.50 and
		     	// "49%".
		     	BigDecimal b=(new BigDecimal(loding/(mViewWidth-5)*100)).setScale(2,BigDecimal.ROUND_HALF_UP);
		     	double transferValue=b.doubleValue();
				return (int)transferValue+"%";
		 }
		 
		  /**
	     * Returns the maximum progress value.
	     */
		 public synchronized long getMax() {
		     return max;
		 }

		    /**
			 * Sets the maximum progress value.
			 */
		 public void setMax(long max) {
		     this.max=max;
		 }
	
    
  
}
