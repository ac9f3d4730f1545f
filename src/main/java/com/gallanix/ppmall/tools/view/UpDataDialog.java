/*
 * Non-cancellable dialog that shows a SpringProgressView and a percentage label; the back key goes
 * to an optional cancel listener instead of closing the dialog. Its views are looked up in
 * onCreate, so the progress methods work only after the dialog has been created.
 */
package com.gallanix.ppmall.tools.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.gallanix.ppmall.R;

public class UpDataDialog extends Dialog{
	private SpringProgressView progressBar;
	public TextView progress;
	private OnCancelDialogListener onCancelDialogListener;
	
	public UpDataDialog(Context context) {
    	super(context,R.style.NobackDialog);
		// Neither outside taps nor the standard cancel path close the dialog.
		this.setCanceledOnTouchOutside(false);
		this.setCancelable(false);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.updata);
		progressBar = (SpringProgressView ) this.findViewById(R.id.progressBar);
		progress = (TextView) this.findViewById(R.id.down_num);
	}
	
	
	   public void setProgressMax(int max) {
		   // Before onCreate the bar is null and the call is dropped.
		   if(progressBar!=null){
			  //设置带文字的流程进度对话框的最大值
			   if(progressBar.getMax()==0l){
				   progressBar.setMax(max); 
			   }
		   }
		}
	  
	    public void setProgress(int num) {
			// Sets rather than adds to the progress count, then refreshes the percentage label.
			progressBar.incrementProgressBy(num);
			if(progress!=null){
				progress.setText(progressBar.getProgresString());
			}
	    }	
	   
	    public synchronized long getProgress(){
	    	return progressBar.getProgress();
	    }
	    
	    public synchronized long getMax() {
		     return progressBar.getMax();
		 }

	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    	boolean res = false;
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (this.isShowing()) {
					// if back is pressed, notify the cancel listener
					if (onCancelDialogListener != null) {
						onCancelDialogListener.onCancel(this);
					}
					// Back is consumed while the dialog is showing; the dialog stays open unless
					// the listener dismisses it.
					res = true;
				} else {
					res = super.onKeyDown(keyCode, event);
				}
			} else {
				res = super.onKeyDown(keyCode, event);
			}
			return res;    	
	    }	

	    public void setOnCancelDialogListener(OnCancelDialogListener onCancelDialogListener) {
			this.onCancelDialogListener = onCancelDialogListener;
		}

		public interface OnCancelDialogListener {
	    	void onCancel(UpDataDialog dialog);
	    }
	
}
